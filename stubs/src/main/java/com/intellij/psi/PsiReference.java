// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  default String getCanonicalText() {
    return getRangeInElement().substring(getElement().getText());
  }

  default PsiElement handleElementRename(String newElementName) {
    // Rename throws UnsupportedOperationException here; the platform's PsiReference leaves it to
    // each reference, which signals failure with IncorrectOperationException.
    throw new UnsupportedOperationException("rename");
  }

  default PsiElement bindToElement(PsiElement element) {
    throw new UnsupportedOperationException("bind");
  }

  default boolean isReferenceTo(PsiElement element) {
    return getElement().getManager().areElementsEquivalent(resolve(), element);
  }

  default Object[] getVariants() {
    return new Object[0];
  }

  default boolean isSoft() {
    return false;
  }

}
