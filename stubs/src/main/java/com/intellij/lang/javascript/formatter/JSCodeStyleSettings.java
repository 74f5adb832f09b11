// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.formatter;

import com.intellij.psi.PsiElement;

public class JSCodeStyleSettings {
  /** The quote the code style uses for strings; the stand-in's style uses double quotes. */
  public static char getQuoteChar(PsiElement context) {
    return '"';
  }
}
