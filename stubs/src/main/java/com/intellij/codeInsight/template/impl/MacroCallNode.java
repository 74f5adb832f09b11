// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Macro;

/** A template variable value computed by a macro. */
public class MacroCallNode extends Expression {
  private final Macro macro;

  public MacroCallNode(Macro macro) {
    this.macro = macro;
  }

  public Macro getMacro() {
    return macro;
  }
}
