// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** An element that may carry a type annotation. */
public interface JSTypeDeclarationOwner extends JSElement {
  /** The type annotation, or null. */
  com.intellij.psi.PsiElement getTypeElement();
}
