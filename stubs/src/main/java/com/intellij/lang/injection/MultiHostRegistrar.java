// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Takes the fragments of hosts that make up one injected file. */
public interface MultiHostRegistrar {
  MultiHostRegistrar startInjecting(Language language);

  MultiHostRegistrar addPlace(String prefix, String suffix, PsiElement host, TextRange rangeInsideHost);

  void doneInjecting();
}
