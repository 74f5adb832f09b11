// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A destructuring declaration. */
public interface JSDestructuringElement extends JSElement {
  /** The destructured value's target, or null. */
  com.intellij.psi.PsiElement getTarget();
}
