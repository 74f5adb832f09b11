// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** A reference such as "a.b". */
public interface JSReferenceExpression extends PsiElement {
  boolean hasQualifier();
}
