// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Collects a type from the instructions of a control flow. */
public interface PhpTypeAnalyzerProcessor {
  /** Returns false to stop. */
  boolean processInstruction(PhpInstruction instruction);

  PhpType getType();
}
