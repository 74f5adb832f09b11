// Stand-in for the graph library's base API: a cursor over edges.
package app.base;

import java.util.List;

public class RouteIterator {
  private final List<PortRef> edges;
  private int pos;

  RouteIterator(List<PortRef> edges) {
    this.edges = edges;
  }

  public boolean ok() {
    return pos < edges.size();
  }

  public void next() {
    pos++;
  }

  public PortRef edge() {
    return edges.get(pos);
  }
}
