// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.collect.FluentIterable;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.List;

public final class ArrayCreationExpressionImpl {
  /** The entries of the array literal. */
  public static FluentIterable<PhpPsiElement> children(ArrayCreationExpression array) {
    List<PhpPsiElement> result = new ArrayList<>();
    for (PsiElement child = array.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement element) result.add(element);
    }
    return FluentIterable.from(result);
  }
}
