// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A function or method. */
public interface JSFunction extends JSNamedElement, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner, JSPsiElementBase {
  JSParameterList getParameterList();

  JSParameter[] getParameterVariables();

  /** The return type annotation, or null. */
  com.intellij.psi.PsiElement getReturnTypeElement();

  /** The body block, or null. */
  JSBlockStatement getBlock();

  boolean isArrowFunction();
}
