// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

/** A TypeScript function or method; an overload declaration has no body. */
public interface TypeScriptFunction extends PsiElement {
  boolean isOverloadDeclaration();
}
