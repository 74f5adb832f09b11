// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** Type parameters in angle brackets. */
public interface TypeScriptTypeParameterList extends com.intellij.lang.javascript.psi.JSElement {
}
