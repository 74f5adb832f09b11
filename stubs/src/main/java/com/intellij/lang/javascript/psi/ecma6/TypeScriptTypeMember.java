// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** A member of a TypeScript object type. */
public interface TypeScriptTypeMember extends com.intellij.lang.javascript.psi.JSElement {
}
