// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoShortVarDeclaration;

/** The control flow node of a GoShortVarDeclaration. */
public class GoShortVarDeclarationInstruction extends InstructionImpl {
  public GoShortVarDeclarationInstruction(ControlFlowBuilder builder, GoShortVarDeclaration element) {
    super(builder, element);
  }

  @Override
  public GoShortVarDeclaration getElement() {
    return (GoShortVarDeclaration)super.getElement();
  }
}
