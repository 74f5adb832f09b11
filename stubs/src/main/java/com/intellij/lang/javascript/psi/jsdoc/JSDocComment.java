// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.jsdoc;

/** A JSDoc comment. */
public interface JSDocComment extends com.intellij.psi.PsiComment {
  /** Whether the comment has an @abstract tag. */
  boolean hasAbstractTag();
}
