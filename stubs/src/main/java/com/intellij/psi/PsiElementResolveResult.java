// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement element;

  public PsiElementResolveResult(PsiElement element) {
    this.element = element;
  }

  @Override
  public PsiElement getElement() {
    return element;
  }
}
