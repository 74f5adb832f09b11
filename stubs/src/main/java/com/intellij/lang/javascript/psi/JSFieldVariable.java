// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

public interface JSFieldVariable extends JSField {
  /** The name qualified by its owner, e.g. "Color.Red". */
  String getQualifiedName();
}
