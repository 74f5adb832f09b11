// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoReferenceExpression extends GoExpression {
  default PsiElement getIdentifier() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == com.selradex.GoTypes.IDENTIFIER) return c;
    }
    return null;
  }
}
