// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;

/** TypeScript PSI helpers. */
public final class TypeScriptPsiUtil {
  private TypeScriptPsiUtil() {
  }

  /** Whether a return type may not be written: on constructors and setters. */
  public static boolean returnTypeAnnotationForbidden(PsiElement element) {
    if (!(element instanceof JSFunction function)) return false;
    String text = function.getText().trim();
    return "constructor".equals(function.getName()) || text.startsWith("set ");
  }
}
