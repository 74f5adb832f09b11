package app.layout.strip;

import app.base.GraphNode;
import app.base.LinkNode;
import app.base.NodeIterator;
import app.base.PathList;
import app.base.PortRef;
import app.base.RouteIterator;
import app.geom.Point2;

/**
 * A linear transform of a whole layout about the origin, and its inverse. Mode 1 mirrors along
 * the y axis (x becomes -x); mode 2 turns by 90 degrees ((x, y) becomes (-y, x)). Applying 2 and
 * then 1 swaps x and y.
 */
class LayerSide {
  private final byte mode;

  LayerSide(byte mode) {
    if (mode != 1 && mode != 2) {
      throw new IllegalArgumentException("Unknown mode: " + mode);
    }
    this.mode = mode;
  }

  void apply(LayoutGraph graph) {
    transform(graph, false);
  }

  void undo(LayoutGraph graph) {
    transform(graph, true);
  }

  private Point2 map(double x, double y, boolean inverse) {
    if (mode == 1) {
      return new Point2(-x, y);
    }
    return inverse ? new Point2(y, -x) : new Point2(-y, x);
  }

  private void transform(LayoutGraph graph, boolean inverse) {
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      GraphNode n = it.node();
      NodeGeometry g = graph.getNodeLayout(n);
      Point2 c = map(g.getX() + g.getWidth() / 2, g.getY() + g.getHeight() / 2, inverse);
      if (mode == 2) {
        g.setSize(g.getHeight(), g.getWidth());
      }
      g.setLocation(c.x - g.getWidth() / 2, c.y - g.getHeight() / 2);
    }
    for (RouteIterator it = graph.edges(); it.ok(); it.next()) {
      PortRef e = it.edge();
      Point2 s = graph.getSourcePointRel(e);
      Point2 t = graph.getTargetPointRel(e);
      graph.setSourcePointRel(e, map(s.x, s.y, inverse));
      graph.setTargetPointRel(e, map(t.x, t.y, inverse));
      PathList points = new PathList();
      for (LinkNode p = graph.getPoints(e).firstCell(); p != null; p = p.next()) {
        Point2 q = (Point2) p.getValue();
        points.add(map(q.x, q.y, inverse));
      }
      graph.setPoints(e, points);
    }
  }
}
