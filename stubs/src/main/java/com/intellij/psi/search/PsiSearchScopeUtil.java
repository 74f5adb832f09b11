// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

public final class PsiSearchScopeUtil {
  /** True when [element] lies in [scope]: under one of a local scope's elements, or in a file of a global scope. */
  public static boolean isInScope(SearchScope scope, PsiElement element) {
    if (scope instanceof LocalSearchScope local) {
      for (PsiElement e : local.getScope()) {
        if (PsiTreeUtil.isAncestor(e, element, false)) return true;
      }
      return false;
    }
    PsiFile file = element.getContainingFile();
    return file != null && scope.contains(file.getVirtualFile());
  }
}
