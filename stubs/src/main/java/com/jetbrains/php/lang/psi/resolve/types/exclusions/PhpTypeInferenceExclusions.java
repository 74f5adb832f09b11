// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types.exclusions;

import com.intellij.psi.PsiElement;

/** Elements whose types are not inferred: none in the stand-in. */
public final class PhpTypeInferenceExclusions {
  public static boolean isExcludedFromTypeInference(PsiElement element) {
    return false;
  }
}
