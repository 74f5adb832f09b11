// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A declaration-like JavaScript element. */
public interface JSElementBase extends JSElement {
}
