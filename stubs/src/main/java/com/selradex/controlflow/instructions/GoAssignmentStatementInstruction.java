// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoAssignmentStatement;

/** The control flow node of a GoAssignmentStatement. */
public class GoAssignmentStatementInstruction extends InstructionImpl {
  public GoAssignmentStatementInstruction(ControlFlowBuilder builder, GoAssignmentStatement element) {
    super(builder, element);
  }

  @Override
  public GoAssignmentStatement getElement() {
    return (GoAssignmentStatement)super.getElement();
  }
}
