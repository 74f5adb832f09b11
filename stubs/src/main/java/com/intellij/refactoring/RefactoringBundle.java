// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring;

/** The refactoring messages of the host. */
public final class RefactoringBundle {
  private RefactoringBundle() {
  }

  /** "Cannot perform refactoring." followed by the reason. */
  public static String getCannotRefactorMessage(String message) {
    return "Cannot perform refactoring." + (message == null ? "" : "\n" + message);
  }
}
