// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;
import java.util.List;

public interface PhpAttributesOwner extends PhpPsiElement {
  Collection<PhpAttribute> getAttributes();

  /** The attributes of the class with the fully qualified name. */
  default Collection<PhpAttribute> getAttributes(String fqn) {
    return getAttributes().stream().filter(a -> fqn.equalsIgnoreCase(a.getFQN())).toList();
  }
}
