// Stand-in for the graph library's base API: an event of a graph (12 opens a batch, 13 closes it).
package app.reflect;

public class GraphEvent {
  private final DataHolder graph;
  private final int type;
  private final Object data;

  public GraphEvent(DataHolder graph, int type, Object data) {
    this.graph = graph;
    this.type = type;
    this.data = data;
  }

  public DataHolder getGraph() {
    return graph;
  }

  public int getType() {
    return type;
  }

  public Object getData() {
    return data;
  }
}
