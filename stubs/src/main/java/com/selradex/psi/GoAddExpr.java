// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** left + right (also -, |, ^). */
public interface GoAddExpr extends GoExpression {
  default GoExpression getLeft() {
    List<GoExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
    return operands.isEmpty() ? null : operands.get(0);
  }

  default GoExpression getRight() {
    List<GoExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
    return operands.size() < 2 ? null : operands.get(1);
  }

  /** The + token; null for the other operators. */
  default PsiElement getPlus() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof GoExpression) && "+".equals(child.getText())) return child;
    }
    return null;
  }
}
