// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** A usage found by find usages: an element. */
public class UsageInfo {
  private final PsiElement element;

  public UsageInfo(PsiElement element) {
    this.element = element;
  }

  public PsiElement getElement() {
    return element;
  }

  /** The reference the usage is made through, or null when the element is no reference. */
  public com.intellij.psi.PsiReference getReference() {
    return element == null ? null : element.getReference();
  }
}
