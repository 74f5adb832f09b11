// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import java.util.List;

/** One node of a control flow graph. */
public interface Instruction {
  /** The element the node stands for; null for helper nodes. */
  PsiElement getElement();

  /** The node's number: its position in the flow. */
  int num();

  /** The nodes control can come from. */
  List<Instruction> allPred();
}
