// Stand-in for the graph library's view: draws an edge's line.
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class EdgeRenderer implements ElementRenderer {
  private final Edge edge;

  public EdgeRenderer(Edge edge) {
    this.edge = edge;
  }

  public void paint(Graphics2D g) {
    g.setColor(Color.BLACK);
    g.draw(new Line2D.Double(edge.getSource().getCenterX(), edge.getSource().getCenterY(),
        edge.getTarget().getCenterX(), edge.getTarget().getCenterY()));
  }
}
