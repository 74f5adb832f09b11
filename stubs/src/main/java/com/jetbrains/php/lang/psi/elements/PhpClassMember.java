// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

public interface PhpClassMember extends PhpNamedElement {
  PhpClass getContainingClass();

  PhpModifier getModifier();
}
