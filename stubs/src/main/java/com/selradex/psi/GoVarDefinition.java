// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoVarDefinition extends GoVarOrConstDefinition {
  /** The expression this variable is initialised with: the one at its position in its spec; null when there is none. */
  default GoExpression findExpression() {
    if (!(getParent() instanceof GoVarOrConstSpec spec)) return null;
    int index = spec.getDefinitionList().indexOf(this);
    java.util.List<GoExpression> values = spec.getExpressionList();
    return index >= 0 && index < values.size() ? values.get(index) : null;
  }

}
