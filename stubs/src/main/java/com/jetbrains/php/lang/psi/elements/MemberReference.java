// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.elements.PhpModifier;

public interface MemberReference extends PhpReference {
  /** The receiver: what stands before "->" or "::". */
  PhpExpression getClassReference();

  PhpModifier.State getReferenceType();

  boolean hasNullSafeDereference();

  default boolean isStatic() {
    return getReferenceType() == PhpModifier.State.STATIC || getReferenceType() == PhpModifier.State.PARENT;
  }
}
