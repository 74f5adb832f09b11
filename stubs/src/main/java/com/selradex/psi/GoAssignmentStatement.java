// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** An assignment: a = b, a += b. */
public interface GoAssignmentStatement extends GoStatement {

  /** The right side. */
  default java.util.List<GoExpression> getExpressionList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  default GoLeftHandExprList getLeftHandExprList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoLeftHandExprList.class);
  }
}
