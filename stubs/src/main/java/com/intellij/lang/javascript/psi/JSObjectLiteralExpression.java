// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** An object literal. */
public interface JSObjectLiteralExpression extends JSExpression {
  /** The first property, or null. */
  JSProperty getFirstProperty();
}
