// Stand-in for the graph library's view: a graph with realizers and a node selection.
package graph.view;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphSelectionModel extends DataHolder {
  private final Map<Node, GraphBase> realizers = new HashMap<>();
  private final Map<NodeEvent, Edge> edgeRealizers = new HashMap<>();
  private final Set<Node> selected = new LinkedHashSet<>();
  private final List<SelectionListener> selectionListeners = new ArrayList<>();

  public void addSelectionListener(SelectionListener l) {
    selectionListeners.add(l);
  }

  /** The node's realizer; a plain box at the origin until one is set. */
  public GraphBase getRealizer(Node n) {
    return realizers.computeIfAbsent(n, GraphBase::new);
  }

  public void setRealizer(Node n, GraphBase r) {
    realizers.put(n, r);
  }

  public Edge getEdgeOf(NodeEvent e) {
    return edgeRealizers.computeIfAbsent(e,
        k -> new Edge(getRealizer(k.getSourceNode()), getRealizer(k.getTargetNode())));
  }

  public boolean isSelected(Node n) {
    return selected.contains(n);
  }

  /** Changes the selection state and tells the selection listeners when it changed. */
  public void setSelected(Node n, boolean select) {
    if (select ? selected.add(n) : selected.remove(n)) {
      SelectionEvent e = new SelectionEvent(this, n);
      for (SelectionListener l : new ArrayList<>(selectionListeners)) l.onGraph2DSelectionEvent(e);
    }
  }

  public void selectNodes(Collection<Node> nodes) {
    for (Node n : nodes) setSelected(n, true);
  }

  public void clearSelection() {
    for (Node n : new ArrayList<>(selected)) setSelected(n, false);
  }

  /** Asks the renderer to draw this graph again. */
  public void render(GraphRenderer renderer) {
    renderer.refresh();
  }
}
