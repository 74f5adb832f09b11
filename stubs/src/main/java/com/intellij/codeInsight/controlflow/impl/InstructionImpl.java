// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

/** A control flow node numbered in the order its builder made it. */
public class InstructionImpl implements Instruction {
  private final PsiElement element;
  private final int num;
  private final List<Instruction> pred = new ArrayList<>();

  public InstructionImpl(ControlFlowBuilder builder, PsiElement element) {
    this.element = element;
    this.num = builder.instructions.size();
  }

  @Override
  public PsiElement getElement() {
    return element;
  }

  @Override
  public int num() {
    return num;
  }

  @Override
  public List<Instruction> allPred() {
    return pred;
  }

  @Override
  public String toString() {
    return num + "(" + getClass().getSimpleName() + ")";
  }
}
