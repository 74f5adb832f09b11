// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public final class PhpTypeDeclarationImpl {
  /** With [intersection], the types as one intersection "A&B"; else unchanged. */
  public static PhpType updateTypeWithIntersection(PhpType type, boolean intersection) {
    if (!intersection || type.getTypesWithParametrisedParts().size() < 2) return type;
    return PhpType.from(String.join("&", type.getTypesWithParametrisedParts()));
  }
}
