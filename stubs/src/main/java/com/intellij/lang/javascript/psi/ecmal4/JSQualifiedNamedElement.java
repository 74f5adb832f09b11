// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** An element with a qualified name. */
public interface JSQualifiedNamedElement extends com.intellij.lang.javascript.psi.JSNamedElement {
  /** The name with its package, or null. */
  String getQualifiedName();

  /** The namespace the element is declared in, or null. */
  String getNamespace();
}
