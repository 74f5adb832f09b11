// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.psi.util.PsiUtilCore;

/** Refactoring helpers shared by the JavaScript dialects. */
public final class JSCommonRefactoringUtil {
  private JSCommonRefactoringUtil() {
  }

  /** Whether the list is a single arrow-function parameter written without parentheses. */
  public static boolean noBracesAroundSingleParameter(JSParameterList list) {
    return list.getParameters().length == 1 && PsiUtilCore.getElementType(list.getLastChild()) != JSTokenTypes.RPAR;
  }
}
