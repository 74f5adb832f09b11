// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A JavaScript element a declaration is built from. */
public interface JSPsiElementBase extends JSElementBase {
}
