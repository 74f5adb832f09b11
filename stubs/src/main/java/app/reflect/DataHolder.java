// Stand-in for the graph library's base API: a graph of nodes and edges that also holds client data, keyed values and graph listeners.
package app.reflect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {
  private final List<Node> nodes = new ArrayList<>();
  private final List<NodeEvent> edges = new ArrayList<>();
  private final Map<Object, Object> values = new HashMap<>();
  private final List<GraphListener> graphListeners = new ArrayList<>();
  private Object clientData;

  public Node createNode() {
    Node n = new Node(this);
    nodes.add(n);
    return n;
  }

  /** Takes the node out of this graph; it keeps this graph as its owner. */
  public void removeNode(Node n) {
    nodes.remove(n);
    edges.removeIf(e -> e.getSourceNode() == n || e.getTargetNode() == n);
  }

  /** Moves the node, without its edges, into the other graph. */
  public void moveNode(Node n, DataHolder to) {
    removeNode(n);
    to.nodes.add(n);
    n.owner = to;
  }

  public boolean contains(Node n) {
    return nodes.contains(n);
  }

  public int nodeCount() {
    return nodes.size();
  }

  public NodeEvent createEdge(Node source, Node target) {
    NodeEvent e = new NodeEvent(this, source, target);
    edges.add(e);
    return e;
  }

  public List<NodeEvent> outEdges(Node n) {
    List<NodeEvent> out = new ArrayList<>();
    for (NodeEvent e : edges) if (e.getSourceNode() == n) out.add(e);
    return out;
  }

  public NodeCursor getChildCursor() {
    return new NodeCursor(new ArrayList<>(nodes));
  }

  public void setClientData(Object data) {
    clientData = data;
  }

  public Object getClientData() {
    return clientData;
  }

  public Object getValue(Object key) {
    return values.get(key);
  }

  public void set(Object key, Object value) {
    values.put(key, value);
  }

  public void remove(Object key) {
    values.remove(key);
  }

  public void addGraphListener(GraphListener l) {
    graphListeners.add(l);
  }

  /** Opens a batch of changes: graph event 12. */
  public void firePreEvent() {
    fire(new GraphEvent(this, 12, null));
  }

  /** Closes a batch of changes: graph event 13. */
  public void firePostEvent() {
    fire(new GraphEvent(this, 13, null));
  }

  protected void fire(GraphEvent e) {
    for (GraphListener l : new ArrayList<>(graphListeners)) l.onGraphEvent(e);
  }
}
