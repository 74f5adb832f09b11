// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** A named element whose name is written by an identifier. */
public interface PsiNameIdentifierOwner extends PsiNamedElement {
  /** The identifier holding the name, or null. */
  PsiElement getNameIdentifier();
}
