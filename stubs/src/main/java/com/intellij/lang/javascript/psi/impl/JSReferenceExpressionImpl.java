// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;

/** JavaScript references. */
public final class JSReferenceExpressionImpl {
  private JSReferenceExpressionImpl() {
  }

  /** Points [reference] at [element] by renaming it to the element's short name. */
  public static PsiElement bindToElement(JSReferenceExpression reference, String qualifiedName, PsiElement element, boolean qualify) {
    return reference.handleElementRename(com.intellij.openapi.util.text.StringUtil.getShortName(qualifiedName));
  }
}
