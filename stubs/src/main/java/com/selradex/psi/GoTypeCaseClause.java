// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

/** A clause of a type switch: case T1, T2: statements. */
public interface GoTypeCaseClause extends GoCompositeElement {
  /** The colon token after the case's types; null when it is missing. */
  default PsiElement getColon() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getFirstChild() == null && c.getText().trim().equals(":")) return c;
    }
    return null;
  }
}
