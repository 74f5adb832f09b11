// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("setName");
  }
}
