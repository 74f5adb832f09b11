// Stand-in for the graph library's base API: a directed edge.
package app.base;

import java.util.List;

public class PortRef {
  private final Graph graph;
  private final int index;
  private final GraphNode source;
  private final GraphNode target;

  PortRef(Graph graph, int index, GraphNode source, GraphNode target) {
    this.graph = graph;
    this.index = index;
    this.source = source;
    this.target = target;
  }

  public int index() {
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public GraphNode source() {
    return source;
  }

  public GraphNode target() {
    return target;
  }

  /** The next edge into this edge's target, or null. */
  public PortRef nextInEdge() {
    return after(target.in);
  }

  /** The next edge out of this edge's source, or null. */
  public PortRef nextOutEdge() {
    return after(source.out);
  }

  private PortRef after(List<PortRef> list) {
    int k = list.indexOf(this) + 1;
    return k < list.size() ? list.get(k) : null;
  }
}
