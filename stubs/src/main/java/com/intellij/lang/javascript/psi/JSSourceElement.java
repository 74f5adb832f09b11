// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A statement or declaration of a source file. */
public interface JSSourceElement extends JSElement {
}
