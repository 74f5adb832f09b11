// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.modcommand.ModCommandAction;
import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
  String getFamilyName();

  default String getName() {
    return getFamilyName();
  }

  default void applyFix(Project project, ProblemDescriptor descriptor) {
  }

  /** A quick fix that performs the action. */
  static LocalQuickFix from(ModCommandAction action) {
    return new LocalQuickFix() {
      @Override
      public String getFamilyName() {
        return action.getFamilyName();
      }
    };
  }
}
