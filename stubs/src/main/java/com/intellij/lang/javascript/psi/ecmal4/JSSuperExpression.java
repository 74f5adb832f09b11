// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** The "super" keyword as an expression. */
public interface JSSuperExpression extends com.intellij.lang.javascript.psi.JSExpression {
}
