package graph.tree.view;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeEvent;
import app.reflect.NodeParent;
import graph.view.GraphSelectionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A hierarchy of graphs: the root graph and an inner graph for every group node. A group node is
 * open (a group) or closed (a folder). Every change is told to the model listeners as a
 * {@link ViewEvent}. In the tree a graph stands for its group node, the root graph for itself.
 */
public class GraphView {
  private static final Object VIEW_KEY = GraphView.class;
  private final GraphSelectionModel root = new GraphSelectionModel();
  private final Map<Node, GraphSelectionModel> innerGraphs = new HashMap<>();
  private final Map<DataHolder, Node> groupOf = new HashMap<>();
  private final Set<Node> folders = new HashSet<>();
  private final List<ModelEventListener> listeners = new ArrayList<>();
  private final List<ItemAttacher> attachers = new ArrayList<>();

  public GraphView() {
    root.set(VIEW_KEY, this);
  }

  /** The view whose hierarchy holds the graph, or null. */
  public static GraphView viewOf(DataHolder graph) {
    return graph == null ? null : (GraphView) graph.getValue(VIEW_KEY);
  }

  public GraphSelectionModel root() {
    return root;
  }

  public void addModelListener(ModelEventListener l) {
    listeners.add(l);
  }

  /** Runs the attacher for every graph now and for every graph added later. */
  void addAttacher(ItemAttacher a) {
    attachers.add(a);
    a.attach(root);
    for (GraphSelectionModel g : innerGraphs.values()) {
      a.attach(g);
    }
  }

  public Node createNode(DataHolder graph) {
    Node n = graph.createNode();
    fire(ViewEvent.NODE_INSERTED, graph, n);
    return n;
  }

  /** A group node (open) with an empty inner graph. */
  public Node createGroup(DataHolder graph) {
    Node n = graph.createNode();
    GraphSelectionModel inner = new GraphSelectionModel();
    inner.set(VIEW_KEY, this);
    innerGraphs.put(n, inner);
    groupOf.put(inner, n);
    for (ItemAttacher a : attachers) {
      a.attach(inner);
    }
    fire(ViewEvent.NODE_INSERTED, graph, n);
    return n;
  }

  public void removeNode(Node n) {
    DataHolder graph = n.getOwner();
    graph.removeNode(n);
    fire(ViewEvent.NODE_REMOVED, graph, n);
  }

  /**
   * Moves nodes into another graph of the hierarchy, one event per graph they leave. A node is
   * never moved into itself or below itself.
   */
  public void moveNodes(Collection<Node> nodes, DataHolder to) {
    Map<DataHolder, List<Node>> byOwner = new LinkedHashMap<>();
    for (Node n : nodes) {
      if (n.getOwner() != to && !encloses(n, to)) {
        byOwner.computeIfAbsent(n.getOwner(), k -> new ArrayList<>()).add(n);
      }
    }
    for (Map.Entry<DataHolder, List<Node>> e : byOwner.entrySet()) {
      for (Node n : e.getValue()) {
        e.getKey().moveNode(n, to);
      }
      fire(ViewEvent.SUBTREE_MOVED, e.getKey(), new NodeParent(e.getValue()));
    }
  }

  /** Closes a group node to a folder or opens a folder to a group. */
  public void setFolder(Node group, boolean closed) {
    if (!innerGraphs.containsKey(group) || folders.contains(group) == closed) {
      return;
    }
    fire(ViewEvent.BEFORE_STATE_CHANGE, group.getOwner(), group);
    if (closed) {
      folders.add(group);
    } else {
      folders.remove(group);
    }
    fire(ViewEvent.NODE_STATE_CHANGED, group.getOwner(), group);
  }

  public void beginBatch() {
    fire(ViewEvent.BATCH_BEGIN, root, null);
  }

  public void endBatch() {
    fire(ViewEvent.BATCH_END, root, null);
  }

  /** An open group node. */
  public boolean isGroupNode(Node n) {
    return innerGraphs.containsKey(n) && !folders.contains(n);
  }

  /** A folder: a closed group node, drawn in its expanded (closed) form. */
  public boolean isExpanded(Node n) {
    return folders.contains(n);
  }

  /** A plain node: it has no inner graph to open or close. */
  public boolean isCollapsed(Node n) {
    return !innerGraphs.containsKey(n);
  }

  public boolean acceptsOwner(DataHolder graph) {
    return viewOf(graph) == this;
  }

  /** An edge is hidden when its graph lies inside a folder. */
  public boolean isHidden(NodeEvent e) {
    for (DataHolder g = e.getOwner(); groupOf.containsKey(g); g = groupOf.get(g).getOwner()) {
      if (folders.contains(groupOf.get(g))) {
        return true;
      }
    }
    return false;
  }

  /** The inner graph of a group node, or null for a plain node. */
  public DataHolder ownerOf(Node n) {
    return innerGraphs.get(n);
  }

  public boolean hasChildren(Node n) {
    DataHolder inner = innerGraphs.get(n);
    return inner != null && inner.nodeCount() > 0;
  }

  /**
   * The tree path of a graph (to its group node), or of a node's parent: the path without the
   * node itself.
   */
  public Object[] pathOf(Object item) {
    DataHolder g = item instanceof Node ? ((Node) item).getOwner() : (DataHolder) item;
    LinkedList<Object> path = new LinkedList<>();
    while (groupOf.containsKey(g)) {
      Node group = groupOf.get(g);
      path.addFirst(group);
      g = group.getOwner();
    }
    path.addFirst(root);
    return path.toArray();
  }

  /** The tree path of a graph, with or without the graph's own tree node. */
  public Object[] ownerPath(Object owner, boolean inclusive) {
    Object[] path = pathOf(owner);
    return inclusive ? path : Arrays.copyOf(path, path.length - 1);
  }

  /** The innermost graph that holds (or is) both graphs. */
  public DataHolder commonAncestor(DataHolder a, DataHolder b) {
    Set<DataHolder> up = new HashSet<>();
    for (DataHolder g = a; g != null; g = parentOf(g)) {
      up.add(g);
    }
    for (DataHolder g = b; g != null; g = parentOf(g)) {
      if (up.contains(g)) {
        return g;
      }
    }
    return root;
  }

  private DataHolder parentOf(DataHolder g) {
    Node group = groupOf.get(g);
    return group == null ? null : group.getOwner();
  }

  private boolean encloses(Node n, DataHolder g) {
    for (; g != null; g = parentOf(g)) {
      if (groupOf.get(g) == n) {
        return true;
      }
    }
    return false;
  }

  private void fire(byte type, DataHolder owner, Object data) {
    ViewEvent e = new ViewEvent(this, type, owner, data);
    for (ModelEventListener l : new ArrayList<>(listeners)) {
      l.handleEvent(e);
    }
  }
}
