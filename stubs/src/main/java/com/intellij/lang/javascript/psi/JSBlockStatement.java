// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A block of statements in braces. */
public interface JSBlockStatement extends JSStatement {
  JSSourceElement[] getStatementListItems();
}
