// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.controlflow;

import java.util.ArrayList;
import java.util.List;

/** Collects control flow nodes in order; each new node follows the previous one unless the flow was broken. */
public class ControlFlowBuilder {
  public final List<Instruction> instructions = new ArrayList<>();
  /** The node the next one follows; null after a return. */
  public Instruction prevInstruction;

  public void addNode(Instruction instruction) {
    if (prevInstruction != null) instruction.allPred().add(prevInstruction);
    instructions.add(instruction);
    prevInstruction = instruction;
  }

  /** Adds a node after which control does not go on (return, panic). */
  public void addFlowBreakingNode(Instruction instruction) {
    addNode(instruction);
    prevInstruction = null;
  }
}
