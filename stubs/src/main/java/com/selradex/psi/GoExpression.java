// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoExpression extends GoTypeOwner {
  /** The expression inside any parentheses; null when the parentheses are empty. */
  default GoExpression unwrapParentheses() {
    GoExpression current = this;
    while (current instanceof GoParenthesesExpr parentheses) current = parentheses.getExpression();
    return current;
  }
}
