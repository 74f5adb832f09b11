// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.evaluation;

import com.intellij.psi.PsiElement;

import java.util.function.Supplier;

/** The element a type is being evaluated for on this thread, if any. */
public final class JSTypeEvaluationLocationProvider {
  private static final ThreadLocal<PsiElement> LOCATION = new ThreadLocal<>();

  public static PsiElement getTypeEvaluationLocation() {
    return LOCATION.get();
  }

  public static <T> T withTypeEvaluationLocation(PsiElement location, Supplier<T> action) {
    PsiElement previous = LOCATION.get();
    LOCATION.set(location);
    try {
      return action.get();
    }
    finally {
      LOCATION.set(previous);
    }
  }
}
