// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Visits elements one by one; returning false stops the walk. */
public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(T element);
}
