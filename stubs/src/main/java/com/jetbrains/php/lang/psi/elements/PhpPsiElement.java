// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpPsiElement extends PsiElement {
  /** The name, for elements that have one. */
  default String getName() {
    return null;
  }

  /** The first child that is a PHP element. */
  default PhpPsiElement getFirstPsiChild() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement phpChild) return phpChild;
    }
    return null;
  }

}
