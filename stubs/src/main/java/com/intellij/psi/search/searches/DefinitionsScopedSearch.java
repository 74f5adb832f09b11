// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;

/** The search for the definitions (implementations) of an element. */
public final class DefinitionsScopedSearch {
  private DefinitionsScopedSearch() {
  }

  /** What the definitions are searched for. */
  public static class SearchParameters {
    private final PsiElement element;

    public SearchParameters(PsiElement element) {
      this.element = element;
    }

    public PsiElement getElement() {
      return element;
    }
  }
}
