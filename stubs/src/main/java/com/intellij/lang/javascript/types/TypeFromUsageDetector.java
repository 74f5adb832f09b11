// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

/** Types guessed from how an element is used; the stand-in engine guesses none. */
public final class TypeFromUsageDetector {
  private TypeFromUsageDetector() {
  }

  public static JSType detectTypeFromUsage(PsiElement element) {
    return null;
  }
}
