// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiFile;

/** An inspection that runs an external annotator in batch mode. */
public interface ExternalAnnotatorBatchInspection {
  String getShortName();

  default ProblemDescriptor[] checkFile(PsiFile file, GlobalInspectionContext context, InspectionManager manager) {
    return ProblemDescriptor.EMPTY_ARRAY;
  }
}
