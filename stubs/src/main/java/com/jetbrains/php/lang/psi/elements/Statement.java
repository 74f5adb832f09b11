// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface Statement extends PhpPsiElement {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof Statement;
}
