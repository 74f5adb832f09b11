// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** An expression used as a statement. */
public interface JSExpressionStatement extends JSStatement, JSStatementExpressionOwner {
}
