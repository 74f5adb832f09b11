// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** The type of a function. */
public interface JSFunctionType {
}
