// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** A part of a file the parser could not read. */
public interface PsiErrorElement extends PsiElement {
}
