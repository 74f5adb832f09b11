// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class InspectionManager {
  private final Project project;

  public InspectionManager(Project project) {
    this.project = project;
  }

  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManager.class);
  }

  /** A problem at [rangeInElement] of [element] (null: the whole element). */
  public ProblemDescriptor createProblemDescriptor(com.intellij.psi.PsiElement element, com.intellij.openapi.util.TextRange rangeInElement,
                                                   String descriptionTemplate, ProblemHighlightType highlightType, boolean onTheFly,
                                                   LocalQuickFix... fixes) {
    return new ProblemDescriptor(element, descriptionTemplate, highlightType, rangeInElement, java.util.List.of(fixes));
  }

  public Project getProject() {
    return project;
  }
}
