// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** A decorator. */
public interface ES6Decorator extends com.intellij.lang.javascript.psi.JSElement {
}
