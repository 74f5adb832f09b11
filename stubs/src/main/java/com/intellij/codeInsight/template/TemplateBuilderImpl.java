// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/** Builds a live template over a PSI element; the stand-in host has no template editing to run it in. */
public class TemplateBuilderImpl implements TemplateBuilder {
  private final PsiElement container;

  public TemplateBuilderImpl(PsiElement container) {
    this.container = container;
  }

  public void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt, boolean skipOnStart) {
  }

  public void run(Editor editor, boolean inline) {
    throw new UnsupportedOperationException("the stand-in host runs no live templates");
  }
}
