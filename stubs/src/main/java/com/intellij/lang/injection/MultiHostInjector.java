// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

import java.util.List;

/** Injects languages into hosts of the classes it names (extension point multiHostInjector). */
public interface MultiHostInjector {
  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
