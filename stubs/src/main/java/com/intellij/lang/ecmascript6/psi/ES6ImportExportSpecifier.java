// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/** One name of an import or export list, e.g. {@code a} or {@code a as b}. */
public interface ES6ImportExportSpecifier extends JSElement {
  String getName();

  ES6ImportExportDeclaration getDeclaration();

  /** Whether the name may be written as a string, as in {@code export { x as "a-b" }}. */
  boolean isNameCanBeString();
}
