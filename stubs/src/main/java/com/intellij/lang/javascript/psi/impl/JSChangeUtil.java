// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

public final class JSChangeUtil {
  private JSChangeUtil() {
  }

  /** The statement parsed from [text] in [context]; the stand-in has no JavaScript parser, so none. */
  public static ASTNode createStatementFromTextWithContext(String text, PsiElement context) {
    return null;
  }
}
