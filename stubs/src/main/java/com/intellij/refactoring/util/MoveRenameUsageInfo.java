// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

/** A usage of [referencedElement] at [element]. */
public class MoveRenameUsageInfo extends UsageInfo {
  private final PsiElement referencedElement;

  public MoveRenameUsageInfo(PsiElement element, PsiElement referencedElement) {
    super(element);
    this.referencedElement = referencedElement;
  }

  public PsiElement getReferencedElement() {
    return referencedElement;
  }
}
