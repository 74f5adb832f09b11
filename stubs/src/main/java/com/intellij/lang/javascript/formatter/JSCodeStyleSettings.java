// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.formatter;

import com.intellij.psi.PsiElement;

public class JSCodeStyleSettings {
  /** The quote the code style uses for strings; the stand-in's style uses double quotes. */
  public static char getQuoteChar(PsiElement context) {
    return '"';
  }

  /** Prefixes of generated property and field names. */
  public String PROPERTY_PREFIX = "";
  public String FIELD_PREFIX = "_";

  public static JSCodeStyleSettings getSettings(PsiElement context) {
    return new JSCodeStyleSettings();
  }

  /** The quote strings use, as text. */
  public static String getQuote(PsiElement context) {
    return String.valueOf(getQuoteChar(context));
  }

  /** The statement end the style asks for. */
  public static String getSemicolon(PsiElement context) {
    return ";";
  }
}
