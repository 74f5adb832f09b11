// Stand-in for the graph library's base API: a cursor over nodes.
package app.base;

import java.util.List;

public class NodeIterator {
  private final List<GraphNode> nodes;
  private int pos;

  NodeIterator(List<GraphNode> nodes) {
    this.nodes = nodes;
  }

  public boolean ok() {
    return pos < nodes.size();
  }

  public void next() {
    pos++;
  }

  public GraphNode node() {
    return nodes.get(pos);
  }
}
