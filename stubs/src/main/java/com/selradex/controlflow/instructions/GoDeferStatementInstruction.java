// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoDeferStatement;

/** The control flow node of a GoDeferStatement. */
public class GoDeferStatementInstruction extends InstructionImpl {
  public GoDeferStatementInstruction(ControlFlowBuilder builder, GoDeferStatement element) {
    super(builder, element);
  }

  @Override
  public GoDeferStatement getElement() {
    return (GoDeferStatement)super.getElement();
  }
}
