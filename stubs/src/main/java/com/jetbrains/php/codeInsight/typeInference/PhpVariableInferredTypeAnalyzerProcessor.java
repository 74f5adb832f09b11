// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Set;

/** Collects the types of the values assigned to a variable at the instructions it is given. */
public class PhpVariableInferredTypeAnalyzerProcessor implements PhpTypeAnalyzerProcessor {
  private final Variable variable;
  private final CharSequence variableName;
  private final PhpType type = new PhpType();

  public PhpVariableInferredTypeAnalyzerProcessor(Variable variable, CharSequence variableName, PhpScopeHolder scopeHolder,
                                                  PhpInstruction instruction) {
    this.variable = variable;
    this.variableName = variableName;
  }

  /** Adds the type of the instruction's anchor. */
  @Override
  public boolean processInstruction(PhpInstruction instruction) {
    if (instruction.getAnchor() instanceof PhpPsiElement anchor) type.add(getType(anchor));
    return true;
  }

  protected PhpType getType(PhpPsiElement anchor) {
    return anchor instanceof PhpTypedElement typed ? typed.getType() : PhpType.EMPTY;
  }

  @Override
  public PhpType getType() {
    return type;
  }

  /** The collected type; the stand-in keeps no data-flow state to refine it with. */
  public static PhpType processDfaBasedTypeState(Variable variable, CharSequence variableName, PhpInstruction instruction,
                                                 PhpType type, boolean strict, Set<?> visited) {
    return type;
  }
}
