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

  private static UnsupportedOperationException noParser(String what) {
    return new UnsupportedOperationException("the stand-in JavaScript framework has no parser: " + what);
  }

  public static ASTNode createJSTreeFromTextWithContext(String text, PsiElement context) {
    throw noParser(text);
  }

  public static PsiElement createCommaPsiElement(PsiElement context) {
    throw noParser(",");
  }

  public static PsiElement createTokenElement(PsiElement context, com.intellij.psi.tree.IElementType type, String text) {
    throw noParser(text);
  }

  public static PsiElement tryCreateTypeElement(String text, PsiElement context) {
    throw noParser(text);
  }

  /** Adds [element] to [parent] before [anchor]. */
  public static PsiElement doDoAddBeforePure(PsiElement parent, PsiElement element, PsiElement anchor) {
    return parent.addBefore(element, anchor);
  }

  /** Replaces [expression] by [newExpression]. */
  public static com.intellij.lang.javascript.psi.JSExpression replaceExpression(com.intellij.lang.javascript.psi.JSExpression expression,
                                                                               com.intellij.lang.javascript.psi.JSExpression newExpression) {
    return (com.intellij.lang.javascript.psi.JSExpression)expression.replace(newExpression);
  }
}
