// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

/** A step of a control flow. */
public interface PhpInstruction {
  PsiElement getAnchor();
}
