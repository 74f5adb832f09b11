// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template.impl;

/** A live template: the abbreviation it expands from and its text. */
public class TemplateImpl extends com.intellij.codeInsight.template.Template {
  private final String key;
  private final String string;

  public TemplateImpl(String key, String string) {
    this.key = key;
    this.string = string;
  }

  /** The group only sorts templates in the host's settings, which the stand-in has not. */
  public TemplateImpl(String key, String string, String groupName) {
    this(key, string);
  }

  public String getKey() {
    return key;
  }

  @Override
  public String getString() {
    return string;
  }
}
