// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Helpers shared by refactorings. */
public final class CommonRefactoringUtil {
  private static final Logger LOG = Logger.getInstance(CommonRefactoringUtil.class);

  private CommonRefactoringUtil() {
  }

  /** Why a refactoring refused to run; thrown instead of the hint in tests. */
  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(String message) {
      super(message);
    }
  }

  /** Tells why the refactoring [title] cannot run; in tests this throws [RefactoringErrorHintException]. */
  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    if (ApplicationManager.getApplication().isUnitTestMode()) throw new RefactoringErrorHintException(message);
    LOG.warn(title + ": " + message);
  }

  /** Whether [element]'s file may be written. */
  public static boolean checkReadOnlyStatus(Project project, com.intellij.psi.PsiElement element) {
    return element.isWritable();
  }
}
