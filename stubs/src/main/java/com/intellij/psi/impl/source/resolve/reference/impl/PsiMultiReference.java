// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

/** Several references of one element taken together: it resolves to what any of them resolves to. */
public class PsiMultiReference implements PsiPolyVariantReference {
  private final PsiReference[] references;
  private final PsiElement element;

  public PsiMultiReference(PsiReference[] references, PsiElement element) {
    this.references = references.clone();
    this.element = element;
  }

  public PsiReference[] getReferences() {
    return references.clone();
  }

  @Override
  public PsiElement getElement() {
    return element;
  }

  @Override
  public TextRange getRangeInElement() {
    // The first reference's range stands for all, and an empty array gives the whole element; the
    // platform's PsiMultiReference instead picks one reference by its own ranking.
    return references.length == 0 ? TextRange.from(0, element.getTextLength()) : references[0].getRangeInElement();
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiReference reference : references) {
      if (reference instanceof PsiPolyVariantReference poly) {
        results.addAll(List.of(poly.multiResolve(incompleteCode)));
        continue;
      }
      PsiElement target = reference.resolve();
      if (target != null) results.add(() -> target);
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }
}
