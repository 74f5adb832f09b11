// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface GoUnaryExpr extends GoExpression {
  default GoExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
  /** The <- operator of a receive expression; null for other unary operators. */
  default PsiElement getArrow() {
    PsiElement first = getFirstChild();
    return first != null && first.getText().equals("<-") ? first : null;
  }

  /** The * operator of a pointer indirection; null for other unary operators. */
  default PsiElement getMul() {
    PsiElement first = getFirstChild();
    return first != null && first.getText().equals("*") ? first : null;
  }

  /** The & operator of an address-of expression; null for other unary operators. */
  default PsiElement getBitAnd() {
    PsiElement first = getFirstChild();
    return first != null && first.getText().equals("&") ? first : null;
  }
}
