// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoValue extends GoCompositeElement {
  default GoExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
}
