// Stand-in for the graph library's view: draws two edges, one after the other.
package graph.view;

import java.awt.Graphics2D;

public class PairEdgeRenderer implements ElementRenderer {
  private final Edge first;
  private final Edge second;

  public PairEdgeRenderer(Edge first, Edge second) {
    this.first = first;
    this.second = second;
  }

  public void paint(Graphics2D g) {
    new EdgeRenderer(first).paint(g);
    new EdgeRenderer(second).paint(g);
  }
}
