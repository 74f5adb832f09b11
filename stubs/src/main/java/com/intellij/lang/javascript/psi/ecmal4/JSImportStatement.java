// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** An ActionScript import statement. */
public interface JSImportStatement extends com.intellij.lang.javascript.psi.JSStatement {
}
