// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.psi.PsiElement;

/** The type engine's cache of evaluated types. */
public final class JSEvaluationCache {
  private JSEvaluationCache() {
  }

  /** The type the IDE's own evaluator gives [element]: the declared type of a type owner, else none. */
  public static JSType getTypeFromEvaluator(PsiElement element) {
    return element instanceof JSTypeOwner owner ? owner.getJSType() : null;
  }
}
