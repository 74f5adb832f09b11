// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

public interface ArrayAccessExpression extends PhpExpression {
  PhpPsiElement getValue();

  ArrayIndex getIndex();
}
