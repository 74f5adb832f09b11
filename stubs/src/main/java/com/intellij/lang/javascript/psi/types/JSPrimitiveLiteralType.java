// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

/** A literal of a primitive: its value, how it was written, and whether it may widen to its primitive type. */
public interface JSPrimitiveLiteralType extends JSLiteralType {
  Object getLiteral();

  boolean allowWidening();

  /** The literal as written in the source, or null when it was not written. */
  String getValueAsString();
}
