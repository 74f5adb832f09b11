// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** Points to an element; gives null once the element is no longer valid. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
