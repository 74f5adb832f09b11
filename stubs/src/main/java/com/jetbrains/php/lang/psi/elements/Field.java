// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import java.util.List;

public interface Field extends PhpClassMember, PhpAttributesOwner {
  boolean isConstant();

  String getDefaultValuePresentation();

  default List<PhpPropertyHook> getPropertyHooksList() {
    return List.of();
  }
}
