// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node with a check box: checked or not, enabled or not. */
public class CheckedTreeNode extends DefaultMutableTreeNode {
  private boolean checked = true;
  private boolean enabled = true;

  public CheckedTreeNode(Object userObject) {
    super(userObject);
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
