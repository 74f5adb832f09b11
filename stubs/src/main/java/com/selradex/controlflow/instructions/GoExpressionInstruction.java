// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoExpression;

/** The control flow node of a GoExpression. */
public class GoExpressionInstruction extends InstructionImpl {
  public GoExpressionInstruction(ControlFlowBuilder builder, GoExpression element) {
    super(builder, element);
  }

  @Override
  public GoExpression getElement() {
    return (GoExpression)super.getElement();
  }
}
