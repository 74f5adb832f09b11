// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** An element whose type is known. */
public interface JSTypeOwner extends JSElement {
  JSType getJSType();
}
