// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

/** Builds JavaScript PSI from text; the stand-in framework has no parser. */
public final class JSPsiElementFactory {
  private JSPsiElementFactory() {
  }

  /**
   * Throws UnsupportedOperationException with the given text for every overload, where the
   * IntelliJ factory parses the text and returns the element.
   */
  public static JSStatement createJSStatement(String text, PsiElement context) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }

  public static <T extends JSStatement> T createJSStatement(String text, PsiElement context, Class<T> aClass) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }

  public static <T extends PsiElement> T createJSSourceElement(String text, PsiElement context, Class<T> aClass) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }

  public static JSClass createJSClass(String text, PsiElement context) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }

  public static JSExpression createJSExpression(String text, PsiElement context) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }

  public static PsiElement createJSDocComment(String text, PsiElement context) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + text);
  }
}
