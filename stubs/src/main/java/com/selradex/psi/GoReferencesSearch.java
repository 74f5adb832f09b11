// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

/** Finds the references (type names, calls, other names) that resolve to a declaration. */
public final class GoReferencesSearch {
  /** The references of any kind to the parameters' element in their scope (the stand-in host has no Go index). */
  public static Query<PsiReference> search(com.intellij.psi.search.searches.ReferencesSearch.SearchParameters parameters) {
    return com.intellij.psi.search.searches.ReferencesSearch.search(parameters);
  }

  /** The references to [element] in the elements of a local [scope], or in [element]'s file otherwise. */
  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    PsiElement[] roots = scope instanceof LocalSearchScope local ? local.getScope() : new PsiElement[]{element.getContainingFile()};
    return () -> {
      List<PsiReference> result = new ArrayList<>();
      for (PsiElement root : roots) {
        for (GoCompositeElement e : PsiTreeUtil.findChildrenOfType(root, GoCompositeElement.class)) {
          PsiReference reference = e.getReference();
          if (reference != null && reference.resolve() == element) result.add(reference);
        }
      }
      return result;
    };
  }
}
