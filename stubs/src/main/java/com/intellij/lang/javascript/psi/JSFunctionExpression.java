// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A function or arrow function expression. */
public interface JSFunctionExpression extends JSFunction, JSExpression {
}
