// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;

/** A lookup item that offers a live template under its abbreviation. */
public class LiveTemplateLookupElementImpl extends LookupElement {
  private final TemplateImpl template;

  public LiveTemplateLookupElementImpl(TemplateImpl template, boolean sudden) {
    this.template = template;
  }

  public TemplateImpl getTemplate() {
    return template;
  }

  @Override
  public String getLookupString() {
    return template.getKey();
  }
}
