// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;

/** Creates live template builders. */
public class TemplateBuilderFactory {
  private static final TemplateBuilderFactory INSTANCE = new TemplateBuilderFactory();

  public static TemplateBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TemplateBuilder createTemplateBuilder(PsiElement element) {
    return new TemplateBuilderImpl(element);
  }
}
