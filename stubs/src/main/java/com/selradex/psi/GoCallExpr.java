// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoCallExpr extends GoExpression {
  default GoExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
  default GoArgumentList getArgumentList() {
    return PsiTreeUtil.getChildOfType(this, GoArgumentList.class);
  }
}
