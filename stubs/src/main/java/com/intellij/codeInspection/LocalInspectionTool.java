// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  public com.intellij.codeInspection.options.OptPane getOptionsPane() {
    return com.intellij.codeInspection.options.OptPane.EMPTY;
  }

  /** Runs the inspection over the whole [file] in batch mode: its visitor is shown every element. */
  public java.util.List<ProblemDescriptor> processFile(com.intellij.psi.PsiFile file, InspectionManager manager) {
    ProblemsHolder holder = new ProblemsHolder(manager, file, false);
    PsiElementVisitor visitor = buildVisitor(holder, false, new LocalInspectionToolSession(file, 0, file.getTextLength()));
    visitTree(file, visitor);
    return holder.getResults();
  }

  private static void visitTree(com.intellij.psi.PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      visitTree(child, visitor);
    }
  }
}
