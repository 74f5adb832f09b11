// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** A TypeScript interface. */
public interface TypeScriptInterface extends com.intellij.lang.javascript.psi.ecmal4.JSClass, TypeScriptTypeParameterListOwner {
  TypeScriptObjectType getBody();
}
