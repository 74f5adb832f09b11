// Stand-in for the graph library's base API: a node with its in- and out-edges.
package app.base;

import java.util.ArrayList;
import java.util.List;

public class GraphNode {
  private final Graph graph;
  private final int index;
  final List<PortRef> in = new ArrayList<>();
  final List<PortRef> out = new ArrayList<>();

  GraphNode(Graph graph, int index) {
    this.graph = graph;
    this.index = index;
  }

  public int index() {
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public PortRef firstInEdge() {
    return in.isEmpty() ? null : in.get(0);
  }

  public PortRef firstOutEdge() {
    return out.isEmpty() ? null : out.get(0);
  }
}
