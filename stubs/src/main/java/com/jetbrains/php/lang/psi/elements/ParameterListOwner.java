// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface ParameterListOwner extends PhpPsiElement {
  PsiElement[] getParameters();

  default ParameterList getParameterList() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ParameterList list) return list;
    }
    return null;
  }
}
