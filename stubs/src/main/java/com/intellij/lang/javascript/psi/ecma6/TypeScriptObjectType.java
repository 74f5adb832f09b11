// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** The braces of an object type and its members. */
public interface TypeScriptObjectType extends com.intellij.lang.javascript.psi.JSElement {
  TypeScriptTypeMember[] getTypeMembers();
}
