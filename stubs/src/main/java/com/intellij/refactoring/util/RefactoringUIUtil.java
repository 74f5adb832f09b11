// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Describes elements in refactoring messages. */
public final class RefactoringUIUtil {
  private RefactoringUIUtil() {
  }

  /** The element's kind and name, e.g. "function foo". */
  public static String getDescription(PsiElement element, boolean includeParent) {
    return com.intellij.usageView.UsageViewUtil.getType(element) + " " + (element instanceof PsiNamedElement named ? named.getName() : element.getText());
  }
}
