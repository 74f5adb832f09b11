// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

import java.util.LinkedHashMap;
import java.util.Map;

/** A live template: its text with $NAME$ variables and $END$ where the caret ends. */
public abstract class Template {
  /** Variable name to its default value's expression. */
  final Map<String, String> defaultValues = new LinkedHashMap<>();
  private boolean toReformat;

  public abstract String getString();

  /** The stand-in completes nothing: a variable takes its default value. */
  public void addVariable(String name, String expression, String defaultValueExpression, boolean isAlwaysStopAt) {
    defaultValues.put(name, defaultValueExpression);
  }

  public boolean isToReformat() {
    return toReformat;
  }

  public void setToReformat(boolean toReformat) {
    this.toReformat = toReformat;
  }
}
