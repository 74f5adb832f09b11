// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;

/** The node of one problem; the presentation tells whether a fix resolved it. */
public class ProblemDescriptionNode extends SuppressableInspectionTreeNode {
  private final InspectionToolPresentation presentation;

  public ProblemDescriptionNode(CommonProblemDescriptor descriptor, InspectionToolPresentation presentation) {
    super(descriptor);
    this.presentation = presentation;
  }

  public CommonProblemDescriptor getDescriptor() {
    return (CommonProblemDescriptor)getUserObject();
  }

  public boolean isResolved() {
    return presentation.isProblemResolved(getDescriptor());
  }

  @Override
  public boolean isExcluded() {
    return presentation.isExcluded(getDescriptor());
  }

  @Override
  public void excludeElement() {
    presentation.exclude(getDescriptor());
  }

  @Override
  public void amnestyElement() {
    presentation.amnesty(getDescriptor());
  }

  @Override
  public String toString() {
    return getDescriptor().getDescriptionTemplate();
  }
}
