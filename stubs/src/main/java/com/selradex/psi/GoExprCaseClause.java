// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** case a, b: … in an expression switch; its statements sit in GoStatement children. */
public interface GoExprCaseClause extends GoCompositeElement {
  /** The values after case. */
  default List<GoExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }
}
