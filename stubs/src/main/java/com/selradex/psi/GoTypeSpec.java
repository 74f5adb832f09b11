// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoTypeSpec extends GoNamedElement {
  /** Type specs live in Go files. */
  @Override
  GoFile getContainingFile();

  /** An alias declaration: type A = B. */
  default boolean isTypeAlias() {
    for (com.intellij.psi.PsiElement e : new com.intellij.psi.PsiElement[]{this, getSpecType()}) {
      if (e == null) continue;
      for (com.intellij.psi.PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
        if (c.getFirstChild() == null && c.getText().trim().equals("=")) return true;
      }
    }
    return false;
  }

  default GoSpecType getSpecType() {
    return PsiTreeUtil.getChildOfType(this, GoSpecType.class);
  }
}
