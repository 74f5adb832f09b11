// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Map;

public final class PhpTypeInfo {
  /** The variable's type by the visitor, kept in the cache. */
  public static PhpType getTypeCached(Variable variable, PhpTypeAnalyserVisitor visitor, Map<Variable, PhpType> cache) {
    PhpType cached = cache.get(variable);
    if (cached != null) return cached;
    PhpScopeHolder scopeHolder = PhpControlFlowUtil.getScope(variable);
    PhpType type = visitor.inferVariableType(variable, variable.getName(), PhpControlFlowUtil.getInstruction(variable, scopeHolder), scopeHolder);
    cache.put(variable, type);
    return type;
  }
}
