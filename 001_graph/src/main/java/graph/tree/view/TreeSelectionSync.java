/*
 * Mirrors graph selection changes into the tree selection held by the bridge. Each affected node
 * becomes a tree path built from the bridge model's pathTo plus the node itself. Outside a batch
 * that path is added or removed at once. Inside a batch opened by graph event type 12, it is
 * recorded in one of two sets. When type 13 closes the outermost batch, both sets are flushed,
 * selections first. Type 6 graph events are handled like selection events, reading the selection
 * state from the node owner's selection model.
 */
package graph.tree.view;

import app.reflect.GraphEvent;
import app.reflect.GraphListener;
import app.reflect.Node;
import graph.view.GraphSelectionModel;
import graph.view.SelectionEvent;
import graph.view.SelectionListener;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.tree.TreePath;

class TreeSelectionSync implements SelectionListener, GraphListener {
  private final GraphTreeBridge bridge;
  int batchDepth;
  /**
   * A path is kept in at most one of the two sets, since adding it to one removes it from the
   * other, so the last change in a batch wins; example: selecting and then deselecting node n
   * leaves n's path only in deferredDeselect.
   */
  Collection deferredSelect;
  Collection deferredDeselect;

  TreeSelectionSync(GraphTreeBridge owner) {
    bridge = owner;
    batchDepth = 0;
    deferredSelect = new HashSet();
    deferredDeselect = new HashSet();
  }

  public void onGraph2DSelectionEvent(SelectionEvent event) {
    if (event.getItem() instanceof Node) {
      final Node node = (Node) event.getItem();
      final TreePath path = (new TreePath(bridge.model
          .pathTo((Object) node))).pathByAddingChild(node);
      if (event.getSelectionModel().isSelected(node)) {
        if (batchDepth > 0) {
          deferredSelect.add(path);
          deferredDeselect.remove(path);
          return;
        }
        bridge.addSelectionPath(path);
        return;
      }
      if (batchDepth > 0) {
        deferredDeselect.add(path);
        deferredSelect.remove(path);
        return;
      }
      bridge.removeSelectionPath(path);
    }
  }

  public void onGraphEvent(GraphEvent event) {
    if (event.getType() == 12) {
      batchDepth++;
      return;
    }
    if (event.getType() == 13) {
      batchDepth--;
      if (batchDepth != 0) {
        return;
      }
      // Each set goes through flushPaths before being applied, and additions are applied before
      // removals, so a path can only end up removed if its last change was a deselection.
      bridge.flushPaths(deferredSelect);
      if (!(deferredSelect.isEmpty())) {
        TreePath[] selected = new TreePath[deferredSelect.size()];
        deferredSelect.toArray((Object[]) selected);
        bridge.addSelectionPaths(selected);
        deferredSelect.clear();
      }
      bridge.flushPaths(deferredDeselect);
      if (deferredDeselect.isEmpty()) {
        return;
      }
      TreePath[] deselected = new TreePath[deferredDeselect.size()];
      deferredDeselect.toArray((Object[]) deselected);
      bridge.removeSelectionPaths(deselected);
      deferredDeselect.clear();
      return;
    }
    if (event.getType() == 6) {
      final Node node = (Node) event.getData();
      final GraphSelectionModel model = (GraphSelectionModel) node.getOwner();
      final TreePath path = (new TreePath(bridge.model
          .pathTo((Object) node))).pathByAddingChild(node);
      if (model.isSelected(node)) {
        if (batchDepth > 0) {
          deferredSelect.add(path);
          deferredDeselect.remove(path);
          return;
        }
        bridge.addSelectionPath(path);
        return;
      }
      if (batchDepth > 0) {
        deferredDeselect.add(path);
        deferredSelect.remove(path);
        return;
      }
      bridge.removeSelectionPath(path);
    }
  }
}
