// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import java.util.ArrayList;
import java.util.List;

/** Finds the references to an element. The stand-in host has no index: it walks the scope's elements (a local scope) or the element's file. */
public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    return () -> {
      List<PsiReference> result = new ArrayList<>();
      PsiElement[] roots;
      if (scope instanceof LocalSearchScope local) roots = local.getScope();
      else {
        PsiFile file = element.getContainingFile();
        roots = file == null ? new PsiElement[0] : new PsiElement[]{file};
      }
      for (PsiElement root : roots) collect(root, element, result);
      return result;
    };
  }

  /** What references are searched for: to an element within a scope. */
  public static class SearchParameters {
    private final PsiElement element;
    private final SearchScope scope;
    private final boolean ignoreAccessScope;
    private final com.intellij.psi.search.SearchRequestCollector optimizer;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope,
                            com.intellij.psi.search.SearchRequestCollector optimizer) {
      element = elementToSearch;
      this.scope = scope;
      this.ignoreAccessScope = ignoreAccessScope;
      this.optimizer = optimizer;
    }

    public PsiElement getElementToSearch() {
      return element;
    }

    public SearchScope getScopeDeterminedByUser() {
      return scope;
    }

    public boolean isIgnoreAccessScope() {
      return ignoreAccessScope;
    }
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return search(parameters.getElementToSearch(), parameters.getScopeDeterminedByUser());
  }

  private static void collect(PsiElement e, PsiElement target, List<PsiReference> result) {
    for (PsiReference reference : e.getReferences()) {
      if (reference.resolve() == target) result.add(reference);
    }
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, target, result);
  }

  /** The references to [element] within its use scope. */
  public static Query<PsiReference> search(PsiElement element) {
    return search(element, element.getUseScope());
  }
}
