// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoPackageClause extends GoCompositeElement {
  default String getName() {
    PsiElement identifier = null;
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == com.selradex.GoTypes.IDENTIFIER) identifier = c;
    }
    return identifier == null ? null : identifier.getText();
  }
}
