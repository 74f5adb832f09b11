// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** An element that may carry modifiers. */
public interface JSAttributeListOwner extends com.intellij.lang.javascript.psi.JSElement {
  /** The modifiers and decorators, or null. */
  JSAttributeList getAttributeList();
}
