// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** x.(T) */
public interface GoTypeAssertionExpr extends GoExpression {
  default GoExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
}
