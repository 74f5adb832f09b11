package app.layout.strip;

import app.base.GraphNode;
import app.base.PathList;
import app.geom.GeomUtil;

import java.awt.geom.Rectangle2D;

/**
 * The left (start) or right border of a node along the x axis.
 */
class SpanEndpoint extends Sample {
  final GraphNode node;
  final boolean start;

  SpanEndpoint(GraphNode node, double position, boolean start) {
    super(position);
    this.node = node;
    this.start = start;
  }

  private NodeGeometry box() {
    return ((LayoutGraph) node.getGraph()).getNodeLayout(node);
  }

  /** The right border of the node for a start entry. */
  double getEnd() {
    return start ? position + box().getWidth() : position;
  }

  /** The left border puts the node into the column and the node's box into its bounds. */
  void assign(PathList newRoutes, PathList dummies, Column column, LevelEntry[][] levels,
      Column[] nodeColumns) {
    if (start) {
      NodeGeometry g = box();
      nodeColumns[node.index()] = column;
      column.nodes.add(node);
      GeomUtil.union(column.bounds,
          new Rectangle2D.Double(g.getX(), g.getY(), g.getWidth(), g.getHeight()), column.bounds);
    }
  }
}
