package graph.tree.view;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The hierarchy of a {@link GraphView} as a Swing tree: the root graph is the root, a node's
 * children are the nodes of its inner graph. View events reach the listeners as tree model events
 * through a {@link TreeModelEventDispatcher}.
 */
public class GraphTreeModel implements javax.swing.tree.TreeModel {
  final GraphView factory;
  final List listeners = new ArrayList();
  /** The index of every node as last reported to the listeners. */
  final Map nodeMap = new HashMap();
  /** The graph of every node in nodeMap; a node reported removed has none. */
  private final Map parents = new HashMap();
  private int batchDepth;

  public GraphTreeModel(GraphView view) {
    factory = view;
    view.addModelListener(new TreeModelEventDispatcher(this));
    // after the dispatcher: outside a batch the reported indices follow every change
    view.addModelListener(evt -> {
      batchDepth += evt.getType() == ViewEvent.BATCH_BEGIN ? 1 : evt.getType() == ViewEvent.BATCH_END ? -1 : 0;
      if (batchDepth == 0) {
        refreshTree();
      }
    });
    refreshTree();
  }

  /** The node's index below its parent now. */
  static int indexOf(GraphTreeModel model, Node node) {
    Object[] path = model.factory.pathOf(node);
    return model.getIndexOfChild(path[path.length - 1], node);
  }

  /**
   * The node's index as the tree sees it, taken to report its removal: its index as last reported,
   * or its index now if it was never reported. Its later siblings then move up one place, as they
   * do in the tree once the removal is reported.
   */
  static int lastIndexOf(GraphTreeModel model, Node node) {
    Integer index = (Integer) model.nodeMap.get(node);
    if (index == null) {
      return indexOf(model, node);
    }
    Object parent = model.parents.remove(node);
    for (Object o : model.nodeMap.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      if (parent != null && model.parents.get(e.getKey()) == parent && (Integer) e.getValue() > index) {
        e.setValue((Integer) e.getValue() - 1);
      }
    }
    return index;
  }

  /** The node's position among the nodes of its graph, which is its index in the tree. */
  static int childIndex(GraphTreeModel model, Node node) {
    int i = 0;
    for (NodeCursor c = node.getOwner().getChildCursor(); c.isValid(); c.next(), i++) {
      if (c.getNode() == node) {
        return i;
      }
    }
    return -1;
  }

  /** Whether anybody listens, so that moves are worth reporting as removal and insertion. */
  static boolean isFiring(GraphTreeModel model) {
    return !model.listeners.isEmpty();
  }

  /** Remembers the node's index, unless it is known already. */
  void mapNode(Node node) {
    if (!nodeMap.containsKey(node)) {
      nodeMap.put(node, indexOf(this, node));
    }
  }

  /** Forgets the nodes that left the hierarchy. */
  void flushPending() {
    nodeMap.keySet().removeIf(n -> !contains(n));
  }

  /** Takes the indices of every node as they are now. */
  void refreshTree() {
    nodeMap.clear();
    parents.clear();
    remember(factory.root());
  }

  private void remember(DataHolder graph) {
    int i = 0;
    for (NodeCursor c = graph.getChildCursor(); c.isValid(); c.next()) {
      Node n = c.getNode();
      nodeMap.put(n, i++);
      parents.put(n, graph);
      if (factory.ownerOf(n) != null) {
        remember(factory.ownerOf(n));
      }
    }
  }

  Object[] pathTo(Object item) {
    return factory.pathOf(item);
  }

  /** Whether the item is a node still in the hierarchy. */
  boolean contains(Object item) {
    if (!(item instanceof Node)) {
      return item == factory.root();
    }
    DataHolder owner = ((Node) item).getOwner();
    return owner.contains((Node) item) && factory.acceptsOwner(owner);
  }

  /** Moves the nodes the paths end in into the graph. */
  void moveNodes(TreePath[] paths, DataHolder into) {
    List<Node> nodes = new ArrayList<>();
    for (TreePath p : paths) {
      if (p.getLastPathComponent() instanceof Node) {
        nodes.add((Node) p.getLastPathComponent());
      }
    }
    factory.moveNodes(nodes, into);
  }

  private List<Node> children(Object parent) {
    DataHolder graph = parent instanceof Node ? factory.ownerOf((Node) parent)
        : parent instanceof DataHolder ? (DataHolder) parent : null;
    List<Node> nodes = new ArrayList<>();
    for (NodeCursor c = graph == null ? null : graph.getChildCursor(); c != null && c.isValid(); c.next()) {
      nodes.add(c.getNode());
    }
    return nodes;
  }

  public Object getRoot() {
    return factory.root();
  }

  public Object getChild(Object parent, int index) {
    return children(parent).get(index);
  }

  public int getChildCount(Object parent) {
    return children(parent).size();
  }

  public boolean isLeaf(Object node) {
    return node instanceof Node && factory.ownerOf((Node) node) == null;
  }

  public int getIndexOfChild(Object parent, Object child) {
    return children(parent).indexOf(child);
  }

  /** The tree is not edited in place. */
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }
}
