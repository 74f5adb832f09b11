// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A var, let or const statement. */
public interface JSVarStatement extends JSStatement {
  JSVariable[] getVariables();
}
