// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  /** The part of the element's text that is its value: inside the quotes of a quoted literal, else all of it. */
  public static TextRange getValueTextRange(PsiElement element) {
    String text = element.getText();
    if (text.length() >= 2) {
      char first = text.charAt(0);
      if ((first == '"' || first == '`' || first == '\'') && text.charAt(text.length() - 1) == first) {
        return new TextRange(1, text.length() - 1);
      }
      if (text.startsWith("/*") && text.endsWith("*/") && text.length() >= 4) return new TextRange(2, text.length() - 2);
    }
    return new TextRange(0, text.length());
  }
}
