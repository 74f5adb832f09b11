// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

/** Told where a refactored element went. */
public interface RefactoringElementListener {
  void elementMoved(PsiElement newElement);

  void elementRenamed(PsiElement newElement);
}
