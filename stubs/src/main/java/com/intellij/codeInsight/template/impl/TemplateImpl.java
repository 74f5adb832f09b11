// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template.impl;

/** A live template: the abbreviation it expands from and its text. */
public class TemplateImpl {
  private final String key;
  private final String string;

  public TemplateImpl(String key, String string) {
    this.key = key;
    this.string = string;
  }

  public String getKey() {
    return key;
  }

  public String getString() {
    return string;
  }
}
