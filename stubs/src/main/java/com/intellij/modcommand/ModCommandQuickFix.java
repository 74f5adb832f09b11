// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;

public abstract class ModCommandQuickFix implements LocalQuickFix {
  public abstract ModCommand perform(Project project, ProblemDescriptor descriptor);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    perform(project, descriptor).execute();
  }
}
