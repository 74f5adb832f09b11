// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** defer f(). */
public interface GoDeferStatement extends GoStatement {
  /** The deferred call. */
  default GoExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
}
