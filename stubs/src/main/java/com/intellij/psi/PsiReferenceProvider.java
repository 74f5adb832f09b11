// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);
}
