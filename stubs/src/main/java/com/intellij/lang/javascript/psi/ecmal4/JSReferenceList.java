// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** An extends or implements list. */
public interface JSReferenceList extends com.intellij.lang.javascript.psi.JSElement {
  com.intellij.lang.javascript.psi.JSExpression[] getExpressions();
}
