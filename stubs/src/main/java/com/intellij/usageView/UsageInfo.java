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
}
