// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

/** A problem node of the inspection results tree; a quick fix may have been applied to it from the view. */
public class SuppressableInspectionTreeNode extends InspectionTreeNode {
  private boolean quickFixAppliedFromView;

  public SuppressableInspectionTreeNode(Object userObject) {
    super(userObject);
  }

  public boolean isQuickFixAppliedFromView() {
    return quickFixAppliedFromView;
  }

  public void setQuickFixAppliedFromView(boolean applied) {
    quickFixAppliedFromView = applied;
  }
}
