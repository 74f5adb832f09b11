// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoReturnStatement;

/** The control flow node of a GoReturnStatement. */
public class GoReturnStatementInstruction extends InstructionImpl {
  public GoReturnStatementInstruction(ControlFlowBuilder builder, GoReturnStatement element) {
    super(builder, element);
  }

  @Override
  public GoReturnStatement getElement() {
    return (GoReturnStatement)super.getElement();
  }
}
