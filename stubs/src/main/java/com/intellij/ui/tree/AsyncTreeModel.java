// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/** A tree model shown while its source model is built off the UI thread; the stand-in shows the source's nodes. */
public class AsyncTreeModel extends DefaultTreeModel {
  public AsyncTreeModel(TreeModel model, Disposable parent) {
    super(null);
    model.addTreeModelListener(new javax.swing.event.TreeModelListener() {
      @Override public void treeNodesChanged(javax.swing.event.TreeModelEvent e) { sync(model); }
      @Override public void treeNodesInserted(javax.swing.event.TreeModelEvent e) { sync(model); }
      @Override public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) { sync(model); }
      @Override public void treeStructureChanged(javax.swing.event.TreeModelEvent e) { sync(model); }
    });
  }

  private void sync(TreeModel model) {
    setRoot((javax.swing.tree.TreeNode)model.getRoot());
  }
}
