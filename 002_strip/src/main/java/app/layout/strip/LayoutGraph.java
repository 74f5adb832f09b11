/*
 * Stores a layout beside the graph structure: a box for each node and, for each edge, its bends
 * and the offsets of its two ends from the node centers. Entries are made on first access, so
 * reading the layout of any node or edge never yields null. Absolute end points are derived from
 * the node centers each time they are read, so moving a node moves the ends of its edges with it.
 */
package app.layout.strip;

import app.base.Graph;
import app.base.GraphNode;
import app.base.LinkNode;
import app.base.PathList;
import app.base.PortRef;
import app.geom.Point2;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * A graph with a layout: a box per node, and per edge its bends and the offsets of its ends from
 * the centers of its source and target.
 */
public class LayoutGraph extends Graph {
  /**
   * Filled lazily by getNodeLayout and getEdgeLayout. A new box is all zeros, and a new edge has
   * no bends and both ends at the centers.
   */
  private final Map<GraphNode, NodeGeometry> nodeLayouts = new HashMap<>();
  private final Map<PortRef, EdgeLayout> edgeLayouts = new HashMap<>();

  /** The bends of an edge and the offsets of its ends. */
  public static class EdgeLayout {
    PathList points = new PathList();
    Point2 sourceRel = new Point2(0, 0);
    Point2 targetRel = new Point2(0, 0);

    public int pointCount() {
      return points.size();
    }
  }

  public NodeGeometry getNodeLayout(GraphNode node) {
    return nodeLayouts.computeIfAbsent(node, n -> new NodeGeometry());
  }

  public EdgeLayout getEdgeLayout(PortRef edge) {
    return edgeLayouts.computeIfAbsent(edge, e -> new EdgeLayout());
  }

  /** A copy of the bends; change them through {@link #setPoints}. */
  public PathList getPoints(PortRef edge) {
    return new PathList(getEdgeLayout(edge).points);
  }

  public void setPoints(PortRef edge, PathList points) {
    // The caller's list is copied, so later changes to it do not reach the stored bends.
    getEdgeLayout(edge).points = new PathList(points);
  }

  /** Source point, bends and target point. */
  public PathList getPath(PortRef edge) {
    PathList path = getPoints(edge);
    // Per the doc comment, the source point goes ahead of the bends.
    path.insertAfter(getSourcePoint(edge), null);
    path.add(getTargetPoint(edge));
    return path;
  }

  public Point2 getSourcePoint(PortRef edge) {
    return absolute(edge.source(), getEdgeLayout(edge).sourceRel);
  }

  public Point2 getTargetPoint(PortRef edge) {
    return absolute(edge.target(), getEdgeLayout(edge).targetRel);
  }

  public Point2 getSourcePointRel(PortRef edge) {
    return getEdgeLayout(edge).sourceRel;
  }

  public Point2 getTargetPointRel(PortRef edge) {
    return getEdgeLayout(edge).targetRel;
  }

  public void setSourcePointRel(PortRef edge, Point2 p) {
    getEdgeLayout(edge).sourceRel = p;
  }

  public void setTargetPointRel(PortRef edge, Point2 p) {
    getEdgeLayout(edge).targetRel = p;
  }

  /** The smallest integer rectangle holding every node box and bend. */
  public Rectangle getBoundingBox() {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (app.base.NodeIterator it = nodes(); it.ok(); it.next()) {
      NodeGeometry g = getNodeLayout(it.node());
      minX = Math.min(minX, g.getX());
      minY = Math.min(minY, g.getY());
      maxX = Math.max(maxX, g.getX() + g.getWidth());
      maxY = Math.max(maxY, g.getY() + g.getHeight());
    }
    for (app.base.RouteIterator it = edges(); it.ok(); it.next()) {
      for (LinkNode c = getEdgeLayout(it.edge()).points.firstCell(); c != null; c = c.next()) {
        Point2 p = (Point2) c.getValue();
        minX = Math.min(minX, p.x);
        minY = Math.min(minY, p.y);
        maxX = Math.max(maxX, p.x);
        maxY = Math.max(maxY, p.y);
      }
    }
    // Without any node or bend the minimum stays above the maximum, so a negative-size rectangle
    // signals an empty layout. Edge end points are not counted here.
    if (minX > maxX) {
      return new Rectangle(0, 0, -1, -1);
    }
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    // Floor and ceiling widen to whole units. A box at x 2.5 with width 10 gives x 2, right edge
    // 13, width 11.
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }

  private Point2 absolute(GraphNode node, Point2 rel) {
    NodeGeometry g = getNodeLayout(node);
    // Center plus offset: a box at 0,0 sized 40x30 with offset 5,0 gives 25,15.
    return new Point2(g.getX() + g.getWidth() / 2 + rel.x, g.getY() + g.getHeight() / 2 + rel.y);
  }
}
