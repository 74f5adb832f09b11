// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** An element that may be qualified: x in x.f. */
public interface GoQualifierOwner extends GoCompositeElement {
  /** The expression before the dot; null for an unqualified element. */
  GoExpression getExpressionQualifier();
}
