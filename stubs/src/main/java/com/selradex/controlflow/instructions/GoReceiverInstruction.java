// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.selradex.psi.GoReceiver;

/** The control flow node of a GoReceiver. */
public class GoReceiverInstruction extends InstructionImpl {
  public GoReceiverInstruction(ControlFlowBuilder builder, GoReceiver element) {
    super(builder, element);
  }

  @Override
  public GoReceiver getElement() {
    return (GoReceiver)super.getElement();
  }
}
