// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

public final class PhpCodeInsightUtil {
  /** True for an argument spread with "...". */
  public static boolean isUnpackedArgument(PsiElement argument) {
    PsiElement previous = argument == null ? null : argument.getPrevSibling();
    while (previous instanceof com.intellij.psi.PsiWhiteSpace) previous = previous.getPrevSibling();
    return PhpPsiUtil.isOfType(previous, PhpTokenTypes.opVARIADIC);
  }
}
