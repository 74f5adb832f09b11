// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** Collects the problems an inspection registers for one file. */
public class ProblemsHolder {
  private final InspectionManager manager;
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> results = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    this.manager = manager;
    this.file = file;
    this.onTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
    registerProblem(element, description, highlightType, null, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType, TextRange rangeInElement,
                              LocalQuickFix... fixes) {
    // Builds the descriptor directly, while the platform's holder gets it from
    // InspectionManager.createProblemDescriptor, passing its on-the-fly flag.
    results.add(new ProblemDescriptor(element, description, highlightType, rangeInElement, List.of(fixes)));
  }

  public void registerProblem(ProblemDescriptor problemDescriptor) {
    results.add(problemDescriptor);
  }

  public List<ProblemDescriptor> getResults() {
    return results;
  }

  public boolean hasResults() {
    return !results.isEmpty();
  }

  public Project getProject() {
    return manager.getProject();
  }

  public PsiFile getFile() {
    return file;
  }

  public boolean isOnTheFly() {
    return onTheFly;
  }

  public InspectionManager getManager() {
    return manager;
  }
}
