// Stand-in for the graph library's base API: a directed graph with indexed nodes and edges.
package app.base;

import java.util.ArrayList;
import java.util.List;

public class Graph {
  final List<GraphNode> nodeList = new ArrayList<>();
  final List<PortRef> edgeList = new ArrayList<>();

  public GraphNode createNode() {
    GraphNode n = new GraphNode(this, nodeList.size());
    nodeList.add(n);
    return n;
  }

  public PortRef createEdge(GraphNode source, GraphNode target) {
    PortRef e = new PortRef(this, edgeList.size(), source, target);
    edgeList.add(e);
    source.out.add(e);
    target.in.add(e);
    return e;
  }

  public int nodeCount() {
    return nodeList.size();
  }

  public int edgeCount() {
    return edgeList.size();
  }

  /** Size for arrays indexed by node index. */
  public int nodeArraySize() {
    return nodeList.size();
  }

  public NodeIterator nodes() {
    return new NodeIterator(new ArrayList<>(nodeList));
  }

  public RouteIterator edges() {
    return new RouteIterator(new ArrayList<>(edgeList));
  }
}
