// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** A class declared by a markup file. */
public interface XmlBackedJSClass extends JSClass {
}
