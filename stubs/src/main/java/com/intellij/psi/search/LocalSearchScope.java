// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Search within the given elements. */
public class LocalSearchScope extends SearchScope {
  private final PsiElement[] scope;

  public LocalSearchScope(PsiElement... scope) {
    this.scope = scope.clone();
  }

  public PsiElement[] getScope() {
    return scope.clone();
  }
}
