// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A declaration that may declare type parameters: [T any]. */
public interface GoTypeParametersOwner extends GoCompositeElement {
  /** Null when it declares none. */
  GoTypeParameters getTypeParameters();
}
