/*
 * Translates view events into Swing TreeModelEvents for the listeners of the owning
 * GraphTreeModel. Inserts, removals, moves and subtree moves become insertion and removal notices
 * built from the factory's paths and the model's index lookups. While batchDepth is above zero,
 * these notices are queued as PendingEvent objects instead of fired. Batches nest through types 10
 * and 11. When the outermost batch closes, a single queued notice is dispatched as is, while
 * several are merged into one structure change at their common owner, or at the root beyond 500.
 */
package graph.tree.view;

import app.reflect.DataHolder;
import app.reflect.Node;
import app.reflect.NodeCursor;
import app.reflect.NodeParent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class TreeModelEventDispatcher implements ModelEventListener {
  /**
   * Notices collected while a batch is open, tagged 1 for insertions, 0 for removals and 2 for
   * changes; emptied each time the outermost batch ends.
   */
  private List pendingEvents;
  /**
   * Count of open batches; at 0 every notice is fired immediately.
   */
  private int batchDepth;
  private final GraphTreeModel model;

  TreeModelEventDispatcher(GraphTreeModel owner) {
    model = owner;
    pendingEvents = new ArrayList();
  }

  public void handleEvent(ViewEvent evt) {
    switch (evt.getType()) {
      case 0: {
        final Node insertedNode = (Node) evt.getData();
        final Object[] insertPath = model.factory.pathOf((Object) insertedNode);
        final int[] insertIndices = new int[1];
        final Object[] insertChildren = new Object[1];
        // Insertions use indexOf for the node's position, while removals below use lastIndexOf.
        insertIndices[0] = GraphTreeModel.indexOf(model, insertedNode);
        insertChildren[0] = insertedNode;
        final TreeModelEvent inserted = new TreeModelEvent(this,
            insertPath, insertIndices, insertChildren);
        if (batchDepth == 0) {
          fireNodesInserted(inserted);
          return;
        }
        pendingEvents.add(new PendingEvent(inserted, (byte) 1));
        return;
      }
      case 1: {
        final Node removedNode = (Node) evt.getData();
        final Object[] removePath = model.factory.pathOf((Object) removedNode);
        final int[] removeIndices = new int[1];
        final Object[] removeChildren = new Object[1];
        removeChildren[0] = removedNode;
        removeIndices[0] = GraphTreeModel.lastIndexOf(model, removedNode);
        // The index is read before the node's nodeMap entry is dropped; swapping these two steps
        // would look the node up after its mapping is gone.
        model.nodeMap.remove(removedNode);
        final TreeModelEvent removed = new TreeModelEvent(this,
            removePath, removeIndices, removeChildren);
        if (batchDepth == 0) {
          fireNodesRemoved(removed);
          return;
        }
        pendingEvents.add(new PendingEvent(removed, (byte) 0));
        return;
      }
      // NODE_STATE_CHANGED is ignored unless the model is firing, in which case it is treated
      // exactly like a firing NODE_MOVED.
      case 4:
        if (!GraphTreeModel.isFiring(model)) {
          return;
        }
        // falls through to the move handling
      case 2: {
        final Node movedNode = (Node) evt.getData();
        final Object[] updatePath = model.factory.pathOf((Object) movedNode);
        final int[] updateIndices = new int[1];
        final Object[] updateChildren = new Object[1];
        // Only NODE_MOVED can reach this branch, and it reports the node as changed in place at
        // its child index.
        if (!(GraphTreeModel.isFiring(model))) {
          updateIndices[0] = GraphTreeModel.childIndex(model, movedNode);
          updateChildren[0] = movedNode;
          final TreeModelEvent changed = new TreeModelEvent(this, updatePath,
              updateIndices, updateChildren);
          if (batchDepth == 0) {
            fireNodesChanged(changed);
            return;
          }
          pendingEvents.add(new PendingEvent(changed, (byte) 2));
          return;
        }
        // While firing, the node is remapped and then reported as removed at its last index and
        // inserted at its new index, both under the same parent path.
        model.mapNode(movedNode);
        updateIndices[0] = GraphTreeModel.lastIndexOf(model, movedNode);
        updateChildren[0] = movedNode;
        final TreeModelEvent removed = new TreeModelEvent(this, updatePath,
            updateIndices, updateChildren);
        if (batchDepth == 0) {
          fireNodesRemoved(removed);
        } else {
          pendingEvents.add(new PendingEvent(removed, (byte) 0));
        }
        int[] insertIndices = new int[1];
        Object[] insertChildren = new Object[1];
        insertIndices[0] = GraphTreeModel.indexOf(model, movedNode);
        insertChildren[0] = movedNode;
        final TreeModelEvent inserted = new TreeModelEvent(this,
            updatePath, insertIndices, insertChildren);
        if (batchDepth == 0) {
          fireNodesInserted(inserted);
          // An immediate insert refreshes the tree right away; inside a batch the refresh happens
          // once, at BATCH_END.
          model.refreshTree();
          return;
        }
        pendingEvents.add(new PendingEvent(inserted, (byte) 1));
        return;
      }
      case 3:
      case 8: {
        final NodeParent movedNodes = (NodeParent) evt.getData();
        // The removal notices use the path of the event's owner, while the insertion notices below
        // use the path of the first moved node, so the two can name different parents.
        Object[] updatePath = model.factory.ownerPath(evt.getOwner(), true);
        NodeCursor cursor = movedNodes.getChildCursor();
        // first report the nodes as removed from their old parent
        while (cursor.isValid()) {
          final Node childNode = cursor.getNode();
          // Each child is mapped before lastIndexOf reads its old position.
          model.mapNode(childNode);
          int[] removeIndices = {GraphTreeModel.lastIndexOf(model, childNode)};
          Object[] removeChildren = {childNode};
          TreeModelEvent childRemoved = new TreeModelEvent(this,
              updatePath, removeIndices, removeChildren);
          if (batchDepth == 0) {
            fireNodesRemoved(childRemoved);
          } else {
            pendingEvents.add(new PendingEvent(childRemoved, (byte) 0));
          }
          cursor.next();
        }
        // then report them as inserted below their new parent
        updatePath = model.factory.pathOf((Object) movedNodes.getFirstNode());
        cursor = movedNodes.getChildCursor();
        while (cursor.isValid()) {
          final Node childNode = cursor.getNode();
          int[] insertIndices = {GraphTreeModel.indexOf(model, childNode)};
          Object[] insertChildren = {childNode};
          TreeModelEvent childInserted = new TreeModelEvent(this,
              updatePath, insertIndices, insertChildren);
          if (batchDepth == 0) {
            fireNodesInserted(childInserted);
            model.refreshTree();
          } else {
            pendingEvents.add(new PendingEvent(childInserted, (byte) 1));
          }
          // A moved child with children of its own gets one insertion notice per descendant,
          // because the notice above names only the child itself.
          if (model.factory.hasChildren(childNode)) {
            fireDescendantInserts(childNode);
          }
          cursor.next();
        }
        return;
      }
      case 10:
        batchDepth++;
        return;
      case 11: {
        // Inner batch ends only decrement; queued notices are flushed once the count is back at
        // zero.
        batchDepth--;
        if (batchDepth != 0) {
          return;
        }
        // The model's own pending work is flushed before the queued tree notices are reported.
        model.flushPending();
        if (pendingEvents.size() > 1) {
          // several pending changes are reported as one structure change
          if (pendingEvents.size() > 500) {
            fireStructureChanged(new TreeModelEvent(this,
                new Object[] {
              model.getRoot()}));
          } else {
            // Starts from the owner of the first notice's last path component and folds in each
            // later non-null owner with the factory's commonAncestor; a path ending in anything
            // other than a Node forces the root and stops the loop.
            DataHolder commonOwner = null;
            for (int pIdx = 0, poolSize = pendingEvents.size(); pIdx < poolSize;
                ++pIdx) {
              final PendingEvent pe = (PendingEvent) pendingEvents.get(pIdx);
              final Object pathEnd = pe.event.getTreePath().getLastPathComponent();
              if (pathEnd instanceof Node) {
                final DataHolder owner = ((Node) pathEnd).getOwner();
                if (commonOwner == null) {
                  commonOwner = owner;
                } else if (owner != null) {
                  commonOwner = model.factory.commonAncestor(commonOwner, owner);
                }
              } else {
                commonOwner = model.factory.root();
                break;
              }
            }
            if (commonOwner != null) {
              final Object[] commonPath = model.factory.pathOf((Object) commonOwner);
              final TreePath cPath = new TreePath(commonPath);
              fireStructureChanged(new TreeModelEvent(this, cPath));
            } else {
              fireStructureChanged(new TreeModelEvent(this,
                  new Object[] {
                model.getRoot()}));
            }
          }
        } else {
          // With zero or one queued notice, each is dispatched unchanged to the model's listeners.
          final int poolSize = pendingEvents.size();
          for (int idx = 0; idx < poolSize; ++idx) {
            final PendingEvent pe = (PendingEvent) pendingEvents.get(idx);
            pe.dispatch(model.listeners);
          }
        }
        // Clearing and refreshing run in every branch after the outermost batch ends.
        pendingEvents.clear();
        model.refreshTree();
        return;
      }
      default:
        return;
    }
  }

  /**
   * Recursively reports each child of the owner of descendantsRoot as inserted under that owner's
   * path, at the child's child index, and descends into children that have children. While a batch
   * is open, these notices are queued instead of fired.
   */
  private void fireDescendantInserts(Node descendantsRoot) {
    final DataHolder descendantsOwner = model.factory.ownerOf(descendantsRoot);
    final Object[] updatePath = model.factory.pathOf((Object) descendantsOwner);
    final int[] updateIndices = new int[1];
    final Object[] updateChildren = new Object[1];
    NodeCursor descendantChilds = descendantsOwner.getChildCursor();
    while (descendantChilds.isValid()) {
      final Node childNode = descendantChilds.getNode();
      updateIndices[0] = GraphTreeModel.childIndex(model, childNode);
      updateChildren[0] = childNode;
      TreeModelEvent inserted = new TreeModelEvent(this, updatePath,
          updateIndices, updateChildren);
      if (batchDepth == 0) {
        fireNodesInserted(inserted);
      } else {
        pendingEvents.add(new PendingEvent(inserted, (byte) 1));
      }
      if (model.factory.hasChildren(childNode)) {
        fireDescendantInserts(childNode);
      }
      descendantChilds.next();
    }
  }

  /**
   * The listener collection is copied into an array before the calls, so listeners can add or
   * remove themselves without disturbing the loop; a null or empty collection sends nothing, and
   * the other three fire methods differ only in the listener method called.
   */
  private void fireNodesInserted(TreeModelEvent evt) {
    if (model.listeners != null) {
      if (!(model.listeners.isEmpty())) {
        final TreeModelListener[] res = new TreeModelListener[model.listeners.size()];
        model.listeners.toArray(res);
        for (int i = 0; i < res.length; ++i) {
          res[i].treeNodesInserted(evt);
        }
      }
    }
  }

  private void fireNodesChanged(TreeModelEvent evt) {
    if (model.listeners != null) {
      if (!(model.listeners.isEmpty())) {
        final TreeModelListener[] res = new TreeModelListener[model.listeners.size()];
        model.listeners.toArray(res);
        for (int i = 0; i < res.length; ++i) {
          res[i].treeNodesChanged(evt);
        }
      }
    }
  }

  private void fireStructureChanged(TreeModelEvent evt) {
    if (model.listeners != null) {
      if (!(model.listeners.isEmpty())) {
        final TreeModelListener[] res = new TreeModelListener[model.listeners.size()];
        model.listeners.toArray(res);
        for (int i = 0; i < res.length; ++i) {
          res[i].treeStructureChanged(evt);
        }
      }
    }
  }

  private void fireNodesRemoved(TreeModelEvent evt) {
    if (model.listeners != null) {
      if (!(model.listeners.isEmpty())) {
        final TreeModelListener[] res = new TreeModelListener[model.listeners.size()];
        model.listeners.toArray(res);
        for (int i = 0; i < res.length; ++i) {
          res[i].treeNodesRemoved(evt);
        }
      }
    }
  }
}
