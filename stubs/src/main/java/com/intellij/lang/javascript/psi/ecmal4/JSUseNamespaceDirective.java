// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** A "use namespace" directive. */
public interface JSUseNamespaceDirective extends com.intellij.lang.javascript.psi.JSStatement {
  /** The namespace named, or null. */
  com.intellij.lang.javascript.psi.JSReferenceExpression getNamespaceReference();
}
