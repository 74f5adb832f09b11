// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.GoTypes;

/** ( expression ) */
public interface GoParenthesesExpr extends GoExpression {
  default GoExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  default PsiElement getLparen() {
    return token(this, GoTypes.LPAREN);
  }

  /** null in incomplete code. */
  default PsiElement getRparen() {
    return token(this, GoTypes.RPAREN);
  }

  private static PsiElement token(PsiElement parent, com.intellij.psi.tree.IElementType type) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && child.getNode().getElementType() == type) return child;
    }
    return null;
  }
}
