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

  private static void collect(PsiElement e, PsiElement target, List<PsiReference> result) {
    for (PsiReference reference : e.getReferences()) {
      if (reference.resolve() == target) result.add(reference);
    }
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) collect(c, target, result);
  }
}
