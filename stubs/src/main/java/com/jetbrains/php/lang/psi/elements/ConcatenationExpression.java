// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ConcatenationExpression extends PhpExpression {
  PsiElement getLeftOperand();

  PsiElement getRightOperand();
}
