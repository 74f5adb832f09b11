// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PhpFilePathUtils {
  /** The values a path expression can have: string literals and their concatenations; nothing for others. */
  public static Collection<String> getFileNames(PsiElement expression, Object context) {
    if (expression instanceof StringLiteralExpression literal) return List.of(literal.getContents());
    if (expression instanceof ConcatenationExpression concatenation) {
      List<String> result = new ArrayList<>();
      for (String left : getFileNames(concatenation.getLeftOperand(), context)) {
        for (String right : getFileNames(concatenation.getRightOperand(), context)) result.add(left + right);
      }
      return result;
    }
    return List.of();
  }
}
