// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns extends StandardPatterns {
  public static PsiElementPattern<PsiElement> psiElement() {
    return new PsiElementPattern<>(PsiElement.class, null);
  }

  public static <T extends PsiElement> PsiElementPattern<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern<>(aClass, null);
  }
}
