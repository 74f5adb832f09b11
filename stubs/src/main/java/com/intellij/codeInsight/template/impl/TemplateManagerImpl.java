// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateActionContext;

import java.util.List;

/** The live templates of the host's template settings; the stand-in host's settings hold none. */
public final class TemplateManagerImpl {
  private static final List<TemplateImpl> TEMPLATES = new java.util.concurrent.CopyOnWriteArrayList<>();

  private TemplateManagerImpl() {
  }

  /** The templates that apply where [context] expands. */
  public static List<TemplateImpl> listApplicableTemplates(TemplateActionContext context) {
    return List.copyOf(TEMPLATES);
  }
}
