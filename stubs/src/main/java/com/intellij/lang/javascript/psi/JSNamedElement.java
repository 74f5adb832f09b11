// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A JavaScript element with a name. */
public interface JSNamedElement extends JSElement, com.intellij.psi.PsiNameIdentifierOwner {
}
