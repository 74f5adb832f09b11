// Stand-in for the graph library's base API: a list of nodes.
package app.reflect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodeParent {
  private final List<Node> nodes;

  public NodeParent(Collection<Node> nodes) {
    this.nodes = new ArrayList<>(nodes);
  }

  public NodeCursor getChildCursor() {
    return new NodeCursor(nodes);
  }

  public Node getFirstNode() {
    return nodes.isEmpty() ? null : nodes.get(0);
  }
}
