// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** One entry of a parameter list. */
public interface JSParameterListElement extends JSElement {
}
