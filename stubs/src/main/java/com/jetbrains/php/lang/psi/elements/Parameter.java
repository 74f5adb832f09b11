// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

public interface Parameter extends PhpNamedElement, PhpAttributesOwner {
  boolean isVariadic();

  /** True when it has a default value. */
  default boolean isOptional() {
    return false;
  }
}
