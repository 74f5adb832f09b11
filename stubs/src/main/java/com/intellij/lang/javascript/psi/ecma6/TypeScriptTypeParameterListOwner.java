// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** An element that may declare type parameters. */
public interface TypeScriptTypeParameterListOwner extends com.intellij.lang.javascript.psi.JSElement {
  /** The type parameters, or null. */
  TypeScriptTypeParameterList getTypeParameterList();
}
