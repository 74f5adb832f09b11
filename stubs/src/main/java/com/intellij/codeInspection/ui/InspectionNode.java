// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.ex.InspectionToolWrapper;

/** The node of one inspection. */
public class InspectionNode extends InspectionTreeNode {
  public InspectionNode(InspectionToolWrapper<?, ?> toolWrapper) {
    super(toolWrapper);
  }

  public InspectionToolWrapper<?, ?> getToolWrapper() {
    return (InspectionToolWrapper<?, ?>)getUserObject();
  }

  @Override
  public String toString() {
    return getToolWrapper().getDisplayName();
  }
}
