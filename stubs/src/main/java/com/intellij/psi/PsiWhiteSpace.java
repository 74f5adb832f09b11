// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
