// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiElement;

/** A reported-on entity standing for a PSI element (here: a file). */
public class RefElement implements RefEntity {
  private final PsiElement element;

  public RefElement(PsiElement element) {
    this.element = element;
  }

  public PsiElement getPsiElement() {
    return element.isValid() ? element : null;
  }

  @Override
  public String getName() {
    return element.getContainingFile() != null ? element.getContainingFile().getName() : element.toString();
  }
}
