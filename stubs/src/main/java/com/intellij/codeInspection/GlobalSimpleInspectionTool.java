// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

/** A batch inspection run file by file within a global inspection run, with that run's context at hand. */
public abstract class GlobalSimpleInspectionTool extends InspectionProfileEntry {
  public abstract void checkFile(PsiFile file, InspectionManager manager, ProblemsHolder problemsHolder,
                                 GlobalInspectionContext globalContext, ProblemDescriptionsProcessor problemDescriptionsProcessor);
}
