// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoArgumentList extends GoCompositeElement {
  /** The opening parenthesis. */
  default PsiElement getLparen() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == com.selradex.GoTypes.LPAREN) return c;
    }
    return null;
  }

  default List<GoExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  /** The closing parenthesis; null while it is not typed yet. */
  default PsiElement getRparen() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == com.selradex.GoTypes.RPAREN) return c;
    }
    return null;
  }
}
