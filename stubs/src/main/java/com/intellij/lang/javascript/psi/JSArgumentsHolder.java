// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** The parenthesised arguments of a call. */
public interface JSArgumentsHolder extends JSElement {
  JSExpression[] getArguments();
}
