// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns extends StandardPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }
}
