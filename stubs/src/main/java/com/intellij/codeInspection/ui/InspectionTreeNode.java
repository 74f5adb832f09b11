// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of the inspection results tree; it may be excluded from fixing. */
public class InspectionTreeNode extends DefaultMutableTreeNode {
  private boolean excluded;

  public InspectionTreeNode(Object userObject) {
    super(userObject);
  }

  public boolean isExcluded() {
    return excluded;
  }

  public void setExcluded(boolean excluded) {
    this.excluded = excluded;
  }

  /** Excludes this node and everything below it. */
  public void excludeElement() {
    setExcluded(true);
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof InspectionTreeNode child) child.excludeElement();
    }
  }

  /** Includes this node and everything below it again. */
  public void amnestyElement() {
    setExcluded(false);
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof InspectionTreeNode child) child.amnestyElement();
    }
  }
}
