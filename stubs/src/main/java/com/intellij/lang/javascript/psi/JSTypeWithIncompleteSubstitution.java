// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A generic type some of whose type arguments are not put in yet. */
public interface JSTypeWithIncompleteSubstitution extends JSType {
  JSType substituteCompletely();
}
