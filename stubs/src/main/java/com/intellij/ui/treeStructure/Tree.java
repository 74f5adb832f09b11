// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText(this);

  public Tree() {
    super(new javax.swing.tree.DefaultTreeModel(null));
  }

  public Tree(TreeModel model) {
    super(model);
  }

  /** The text shown while the tree is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }
}
