// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A statement. */
public interface JSStatement extends JSSourceElement {
}
