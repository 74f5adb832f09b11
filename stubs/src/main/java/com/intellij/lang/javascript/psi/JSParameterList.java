// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** The parameters of a function. */
public interface JSParameterList extends JSElement {
  JSParameterListElement[] getParameters();
}
