// Stand-in for the graph library's view: an edge's realizer, a straight line between its end realizers, with a label in the middle.
package graph.view;

import graph.layout.LabelPlacement;
import graph.util.GeometryUtils;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Edge {
  private final GraphBase source;
  private final GraphBase target;
  private LabelPlacement sourcePlacement = LabelPlacement.DEFAULT;
  private LabelPlacement targetPlacement = LabelPlacement.DEFAULT;
  private Point2D labelPosition;

  public Edge(GraphBase source, GraphBase target) {
    this.source = source;
    this.target = target;
  }

  public GraphBase getSource() {
    return source;
  }

  public GraphBase getTarget() {
    return target;
  }

  /** Puts the label in the middle between the ends' centers. */
  public void updateLabels() {
    labelPosition = new Point2D.Double((source.getCenterX() + target.getCenterX()) / 2,
        (source.getCenterY() + target.getCenterY()) / 2);
  }

  /** Null until the labels were updated. */
  public Point2D getLabelPosition() {
    return labelPosition;
  }

  public LabelPlacement getSourcePlacement() {
    return sourcePlacement;
  }

  public void setSourcePlacement(LabelPlacement p) {
    sourcePlacement = p;
  }

  public LabelPlacement getTargetPlacement() {
    return targetPlacement;
  }

  public void setTargetPlacement(LabelPlacement p) {
    targetPlacement = p;
  }

  /** Adds the line's box to r. */
  public void includeBounds(Rectangle2D r) {
    Rectangle2D line = new Rectangle2D.Double(source.getCenterX(), source.getCenterY(), 0, 0);
    line.add(target.getCenterX(), target.getCenterY());
    GeometryUtils.union(r, line, r);
  }
}
