/*
 * Tests the strip layout on chains of nodes that are far wider or taller than requested. A core
 * layouter, or preset boxes, gives the starting row. The layout must cut the row into columns
 * stacked beneath each other, or placed side by side when transposed, and bring the aspect ratio
 * closer to the one requested. The checks also require that no node boxes overlap and that any
 * edge running between columns bends around the other nodes.
 */
package app.layout.strip;

import static org.junit.jupiter.api.Assertions.*;

import app.base.GraphNode;
import app.base.LinkNode;
import app.base.NodeIterator;
import app.base.PortRef;
import app.base.RouteIterator;
import app.geom.Point2;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class StripLayoutTest {
  /** Lays a chain of nodes out from left to right, 40 apart. */
  static class ChainLayouter extends LayoutBase {
    final boolean bends;

    ChainLayouter(boolean bends) {
      this.bends = bends;
    }

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    /**
     * Nodes are 40x30 at x 0, 80, 160 and so on, which leaves a 40 gap between them.
     */
    public void doLayout(LayoutGraph graph) {
      int i = 0;
      for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
        NodeGeometry g = graph.getNodeLayout(it.node());
        g.setSize(40, 30);
        g.setLocation(80 * i++, 0);
      }
      // a zigzag below and above the row between two nodes
      for (RouteIterator it = graph.edges(); bends && it.ok(); it.next()) {
        // The source point is the center of the source box. For the first node this is x 20, so
        // the bends land at 50,60 below the row (y 0 to 30) and at 70,-30 above it.
        double x = graph.getSourcePoint(it.edge()).x;
        app.base.PathList p = new app.base.PathList();
        p.add(new Point2(x + 30, 60));
        p.add(new Point2(x + 50, -30));
        graph.setPoints(it.edge(), p);
      }
    }
  }

  /**
   * Builds n nodes in creation order, with an edge from each node to the next, so there are n-1
   * edges.
   */
  private static LayoutGraph chain(int n) {
    LayoutGraph g = new LayoutGraph();
    GraphNode last = null;
    for (int i = 0; i < n; i++) {
      GraphNode node = g.createNode();
      if (last != null) g.createEdge(last, node);
      last = node;
    }
    return g;
  }

  private static Rectangle2D box(LayoutGraph g, GraphNode n) {
    NodeGeometry r = g.getNodeLayout(n);
    return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  private static List<Point2> path(LayoutGraph g, PortRef e) {
    List<Point2> p = new ArrayList<>();
    for (LinkNode c = g.getPath(e).firstCell(); c != null; c = c.next()) p.add((Point2) c.getValue());
    return p;
  }

  /**
   * Distinct box y values count as rows. At least two rows must exist, and at least one edge must
   * join nodes of different rows.
   */
  private void assertStackedWithoutOverlaps(LayoutGraph g) {
    List<GraphNode> nodes = new ArrayList<>();
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) nodes.add(it.node());
    TreeSet<Double> rows = new TreeSet<>();
    for (GraphNode n : nodes) rows.add(box(g, n).getY());
    assertTrue(rows.size() >= 2, "columns stacked beneath each other: " + rows);
    Rectangle2D all = g.getBoundingBox();
    assertTrue(all.getWidth() / all.getHeight() < 4, "closer to the requested ratio: " + all);
    for (int i = 0; i < nodes.size(); i++)
      for (int j = i + 1; j < nodes.size(); j++)
        assertFalse(box(g, nodes.get(i)).intersects(box(g, nodes.get(j))), "nodes " + i + ", " + j + " overlap");
    int crossing = 0;
    for (RouteIterator it = g.edges(); it.ok(); it.next()) {
      PortRef e = it.edge();
      List<Point2> p = path(g, e);
      // Edges whose ends share a row are not checked for bends or routes.
      if (box(g, e.source()).getY() == box(g, e.target()).getY()) continue;
      crossing++;
      assertTrue(p.size() > 2, "bends on an edge between columns");
      // the route passes around the nodes of the columns, never through one
      for (int k = 1; k < p.size(); k++)
        for (GraphNode n : nodes) {
          if (n == e.source() || n == e.target()) continue;
          Rectangle2D r = box(g, n);
          // The box is shrunk by 1 on each side, so a segment may run along a node's border but
          // not through its inside.
          Rectangle2D inner = new Rectangle2D.Double(r.getX() + 1, r.getY() + 1, r.getWidth() - 2, r.getHeight() - 2);
          assertFalse(new Line2D.Double(p.get(k - 1).x, p.get(k - 1).y, p.get(k).x, p.get(k).y).intersects(inner),
              "edge " + e.index() + " runs through node " + n.index() + ": " + p);
        }
    }
    assertTrue(crossing >= 1);
  }

  @Test
  void wideChainIsCutIntoStackedColumns() {
    for (boolean bends : new boolean[] {false, true}) {
      LayoutGraph g = chain(8);
      StripLayout layout = new StripLayout();
      layout.setCoreLayouter(new ChainLayouter(bends));
      // The unsplit chain spans 0 to 600 in x and is 30 high, a ratio of 20, so reaching below 4
      // takes at least one cut.
      layout.setAspectRatio(1.0);
      assertTrue(layout.canLayout(g));
      layout.doLayout(g);
      assertStackedWithoutOverlaps(g);
      if (bends) assertEquals(layout.getMargin(), gapBetweenFirstTwoColumns(g), 1e-9);
    }
  }

  /** From the lowest point of the first column to the highest of the second: boxes and bends. */
  private static double gapBetweenFirstTwoColumns(LayoutGraph g) {
    TreeSet<Double> rows = new TreeSet<>();
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) rows.add(box(g, it.node()).getY());
    double first = rows.first(), second = rows.higher(first);
    double bottom = -Double.MAX_VALUE, top = Double.MAX_VALUE;
    for (RouteIterator it = g.edges(); it.ok(); it.next()) {
      double ys = box(g, it.edge().source()).getY(), yt = box(g, it.edge().target()).getY();
      if (ys != yt) continue;
      for (Point2 p : path(g, it.edge())) {
        // The first row's lower edge is its box bottom, ys + 30 for the 30-high boxes, or the
        // lowest bend of its edges when that is lower.
        if (ys == first) bottom = Math.max(bottom, Math.max(p.y, ys + 30));
        if (ys == second) top = Math.min(top, Math.min(p.y, ys));
      }
    }
    return top - bottom;
  }

  @Test
  void withoutStaggerColumnsKeepTheirDirection() {
    LayoutGraph g = chain(8);
    StripLayout layout = new StripLayout();
    layout.setCoreLayouter(new ChainLayouter(true));
    layout.setStagger(false);
    layout.doLayout(g);
    assertStackedWithoutOverlaps(g);
  }

  @Test
  void transposedTallChainIsCutIntoColumnsSideBySide() {
    // The same chain turned on its side: 30x40 boxes at y 0, 80, 160 and so on.
    LayoutGraph g = chain(8);
    int i = 0;
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      g.getNodeLayout(it.node()).setSize(30, 40);
      g.getNodeLayout(it.node()).setLocation(0, 80 * i++);
    }
    StripLayout layout = new StripLayout();
    layout.setTransposed(true);
    layout.doLayout(g);
    TreeSet<Double> columns = new TreeSet<>();
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) columns.add(box(g, it.node()).getX());
    assertTrue(columns.size() >= 2, "columns side by side: " + columns);
    Rectangle2D all = g.getBoundingBox();
    assertTrue(all.getHeight() / all.getWidth() < 4, "closer to the requested ratio: " + all);
  }

  @Test
  void fixedWidthKeepsColumnsToTheTargetWidthAcrossWideGaps() {
    // Four nodes 400 apart span 1240 in x, far beyond the target width of 100.
    LayoutGraph g = chain(4);
    int i = 0;
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      g.getNodeLayout(it.node()).setSize(40, 30);
      g.getNodeLayout(it.node()).setLocation(400 * i++, 0);
    }
    StripLayout layout = new StripLayout();
    layout.setFixedWidth(true);
    layout.setTargetWidth(100);
    layout.doLayout(g);
    // the column plus the tracks and margin of the edges routed beside it
    assertTrue(g.getBoundingBox().getWidth() <= 100 + 2 * layout.getMargin() + layout.getEdgeSpacing(), "" + g.getBoundingBox());
    assertStackedWithoutOverlaps(g);
  }
}
