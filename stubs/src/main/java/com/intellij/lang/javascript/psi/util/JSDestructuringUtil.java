// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.psi.PsiElement;

/** Destructuring declarations. */
public final class JSDestructuringUtil {
  private JSDestructuringUtil() {
  }

  /** The parent of [element] above any destructuring declarations around it. */
  public static PsiElement getParentSkippingDestructuring(PsiElement element) {
    PsiElement parent = element.getParent();
    while (parent instanceof JSDestructuringElement) parent = parent.getParent();
    return parent;
  }
}
