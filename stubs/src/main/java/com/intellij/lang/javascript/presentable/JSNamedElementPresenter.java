// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.presentable;

import com.intellij.psi.PsiElement;

/** Describes an element for messages. */
public class JSNamedElementPresenter {
  private final PsiElement element;
  private final Capitalization capitalization;

  public JSNamedElementPresenter(PsiElement element, Capitalization capitalization) {
    this.element = element;
    this.capitalization = capitalization;
  }

  /** The kind of the element, e.g. "Class" or "function". */
  public String describeElementKind() {
    String kind = element instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass c ? (c.isInterface() ? "interface" : "class")
                  : element instanceof com.intellij.lang.javascript.psi.JSFunction ? "function"
                  : element instanceof com.intellij.lang.javascript.psi.JSVariable ? "variable" : "element";
    return capitalization == Capitalization.UpperCase ? Character.toUpperCase(kind.charAt(0)) + kind.substring(1) : kind;
  }
}
