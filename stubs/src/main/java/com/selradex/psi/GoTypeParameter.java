// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** The type a type parameter stands for inside its declaration. */
public interface GoTypeParameter extends GoType {
  /** The type its constraint is written as; null when the constraint is not a single type. */
  GoType getConstraintType();
}
