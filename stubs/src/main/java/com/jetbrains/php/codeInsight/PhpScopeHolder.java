// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;

/** A function, method or file: what holds a control flow. */
public interface PhpScopeHolder extends PsiElement {
}
