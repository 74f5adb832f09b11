// Stand-in for the graph library's base API: a cursor over nodes.
package app.reflect;

import java.util.List;

public class NodeCursor {
  private final List<Node> nodes;
  private int pos;

  NodeCursor(List<Node> nodes) {
    this.nodes = nodes;
  }

  public boolean isValid() {
    return pos < nodes.size();
  }

  public Node getNode() {
    return nodes.get(pos);
  }

  public void next() {
    pos++;
  }
}
