// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoVarDeclaration;

/** The control flow node of a GoVarDeclaration. */
public class GoVarDeclarationInstruction extends InstructionImpl {
  public GoVarDeclarationInstruction(ControlFlowBuilder builder, GoVarDeclaration element) {
    super(builder, element);
  }

  @Override
  public GoVarDeclaration getElement() {
    return (GoVarDeclaration)super.getElement();
  }
}
