// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A variable, field or parameter. */
public interface JSVariable extends JSNamedElement, JSInitializerOwner, JSTypeDeclarationOwner, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner, JSPsiElementBase {
  /** The element the variable is visible in. */
  com.intellij.psi.PsiElement getDeclarationScope();
}
