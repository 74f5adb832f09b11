// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.DefaultTreeModel;

/** A tree of {@link CheckedTreeNode}s; checking a node follows the policy for its children and parents. */
public class CheckboxTreeBase extends Tree {
  private final CheckPolicy policy;

  public CheckboxTreeBase(CheckedTreeNode root, CheckPolicy policy) {
    super(new DefaultTreeModel(root));
    this.policy = policy;
  }

  /** Checks or unchecks the node; with the policy, its subtree follows, and parents become checked when all children are. */
  public void setNodeState(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    if (checked ? policy.checkChildrenWithCheckedParent : policy.uncheckChildrenWithUncheckedParent) {
      for (int i = 0; i < node.getChildCount(); i++) {
        if (node.getChildAt(i) instanceof CheckedTreeNode child) setNodeState(child, checked);
      }
    }
    if (node.getParent() instanceof CheckedTreeNode parent) {
      boolean all = true;
      for (int i = 0; i < parent.getChildCount(); i++) {
        if (parent.getChildAt(i) instanceof CheckedTreeNode child && !child.isChecked()) all = false;
      }
      if (all ? policy.checkParentWithCheckedChild : policy.uncheckParentWithUncheckedChild) parent.setChecked(all);
    }
  }

  public static class CheckPolicy {
    final boolean checkChildrenWithCheckedParent;
    final boolean uncheckChildrenWithUncheckedParent;
    final boolean checkParentWithCheckedChild;
    final boolean uncheckParentWithUncheckedChild;

    public CheckPolicy(boolean checkChildrenWithCheckedParent, boolean uncheckChildrenWithUncheckedParent,
                       boolean checkParentWithCheckedChild, boolean uncheckParentWithUncheckedChild) {
      this.checkChildrenWithCheckedParent = checkChildrenWithCheckedParent;
      this.uncheckChildrenWithUncheckedParent = uncheckChildrenWithUncheckedParent;
      this.checkParentWithCheckedChild = checkParentWithCheckedChild;
      this.uncheckParentWithUncheckedChild = uncheckParentWithUncheckedChild;
    }
  }
}
