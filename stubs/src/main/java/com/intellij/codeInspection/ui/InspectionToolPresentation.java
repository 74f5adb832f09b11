// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.reference.RefEntity;

/** How one inspection's results are kept and shown. */
public interface InspectionToolPresentation {
  boolean isProblemResolved(CommonProblemDescriptor descriptor);

  boolean isExcluded(CommonProblemDescriptor descriptor);

  void exclude(CommonProblemDescriptor descriptor);

  void amnesty(CommonProblemDescriptor descriptor);

  void exclude(RefEntity entity);

  void addProblemElement(RefEntity entity, CommonProblemDescriptor... descriptors);
}
