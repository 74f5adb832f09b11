// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** One entry of an extends or implements list. */
public interface JSReferenceListMember extends com.intellij.lang.javascript.psi.JSElement {
}
