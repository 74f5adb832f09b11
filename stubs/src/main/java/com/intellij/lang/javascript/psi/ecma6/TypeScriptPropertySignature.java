// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** A property of an interface or object type. */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, com.intellij.lang.javascript.psi.JSPsiElementBase {
}
