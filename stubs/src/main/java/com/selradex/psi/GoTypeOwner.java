// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.ResolveState;

/** An element that has a type. */
public interface GoTypeOwner extends GoCompositeElement {
  /** The type of the element; null where the stand-in, having no type engine, cannot tell (most kinds). */
  default GoType getGoType(ResolveState context) {
    return null;
  }

  /** The underlying type of [getGoType]. */
  default GoType getGoUnderlyingType(ResolveState context) {
    GoType type = getGoType(context);
    return type == null ? null : type.getUnderlyingType(context);
  }
}
