// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public final class CompletionResultSink {
  /** The element's own name when it differs from the proposed one (shown as a hint), else null. */
  public static String getSimilarName(PsiElement element, String name) {
    if (element instanceof PsiNamedElement) {
      String own = ((PsiNamedElement)element).getName();
      if (own != null && !own.equals(name)) return own;
    }
    return null;
  }
}
