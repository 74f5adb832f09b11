// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;

/** The control flow node of a PsiComment. */
public class GoCommentInstruction extends InstructionImpl {
  public GoCommentInstruction(ControlFlowBuilder builder, com.intellij.psi.PsiComment element) {
    super(builder, element);
  }

  @Override
  public com.intellij.psi.PsiComment getElement() {
    return (com.intellij.psi.PsiComment)super.getElement();
  }
}
