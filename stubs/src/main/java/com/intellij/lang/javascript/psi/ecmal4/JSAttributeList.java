// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** The modifiers and decorators of a declaration. */
public interface JSAttributeList extends com.intellij.lang.javascript.psi.JSElement {
  com.intellij.lang.javascript.psi.ecma6.ES6Decorator[] getDecorators();

  /** Modifiers a declaration may carry. */
  enum ModifierType { ABSTRACT, FINAL, OVERRIDE, ASYNC, STATIC }
}
