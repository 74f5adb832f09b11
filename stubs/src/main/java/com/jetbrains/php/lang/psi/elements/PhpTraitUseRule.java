// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/** An insteadof or as rule of a trait use. */
public interface PhpTraitUseRule extends PhpPsiElement {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpTraitUseRule;

  Method getMethod();
}
