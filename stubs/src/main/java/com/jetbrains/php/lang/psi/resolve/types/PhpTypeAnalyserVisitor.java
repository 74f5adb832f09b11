// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.Variable;

/** Infers the types of variables; subclasses choose how. */
public class PhpTypeAnalyserVisitor {
  /** Array literals are typed from at most this many values. */
  public static final int MAX_ARRAY_VALUES = 100;

  /** The base knows no assignments to follow. */
  public PhpType inferVariableType(Variable variable, CharSequence variableName, PhpInstruction instruction, PhpScopeHolder scopeHolder) {
    return PhpType.EMPTY;
  }
}
