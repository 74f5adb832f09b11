// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.macro;

import com.intellij.codeInsight.template.Macro;

/** Suggests variable names in a live template, starting with [initialName]. */
public class JSSuggestVariableNameMacro extends Macro {
  private final String initialName;

  public JSSuggestVariableNameMacro(String initialName) {
    this.initialName = initialName;
  }
}
