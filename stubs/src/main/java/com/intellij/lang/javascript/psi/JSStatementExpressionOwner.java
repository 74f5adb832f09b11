// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A statement holding one expression. */
public interface JSStatementExpressionOwner extends JSElement {
  JSExpression getExpression();
}
