// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** Marks a visitor that walks into children itself. */
public interface PsiRecursiveVisitor {
}
