// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A case of a switch; the default clause has no expression. */
public interface JSCaseClause extends JSElement {
  JSExpression getCaseExpression();
}
