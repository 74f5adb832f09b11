// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A function declaration. */
public interface JSFunctionDeclaration extends JSFunction, JSSourceElement {
}
