/*
 * Shifts a finished layout so that its bounding box starts at 0,0. Node corners and edge bends are
 * moved by the box's corner, and an empty layout is left as it is.
 */
package app.layout.strip;

import app.base.LinkNode;
import app.base.NodeIterator;
import app.base.PathList;
import app.base.RouteIterator;
import app.geom.Point2;

import java.awt.Rectangle;

/**
 * Moves a finished layout, nodes and bends alike, so that its bounding box starts at the origin.
 */
class ColumnPlacer extends LayoutBase {
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    Rectangle box = graph.getBoundingBox();
    // A graph with no nodes and no bends yields a box of width -1.
    if (box.width < 0) {
      return;
    }
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      NodeGeometry g = graph.getNodeLayout(it.node());
      g.setLocation(g.getX() - box.x, g.getY() - box.y);
    }
    for (RouteIterator it = graph.edges(); it.ok(); it.next()) {
      // getPoints hands out a copy, so the shifted bends are built in a new list and stored back.
      // For example, a box at x -20 moves a bend at -20 to 0.
      PathList points = new PathList();
      for (LinkNode p = graph.getPoints(it.edge()).firstCell(); p != null; p = p.next()) {
        Point2 q = (Point2) p.getValue();
        points.add(new Point2(q.x - box.x, q.y - box.y));
      }
      graph.setPoints(it.edge(), points);
    }
  }
}
