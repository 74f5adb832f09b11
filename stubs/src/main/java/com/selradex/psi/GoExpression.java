// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.ResolveState;

public interface GoExpression extends GoCompositeElement {
  /** The type of the expression; null where the stand-in, having no type engine, cannot tell (most kinds). */
  default GoType getGoType(ResolveState context) {
    return null;
  }
}
