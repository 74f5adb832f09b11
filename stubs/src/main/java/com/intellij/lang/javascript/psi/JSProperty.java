// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** A property of an object literal, such as "a: 1". */
public interface JSProperty extends JSElement {
}
