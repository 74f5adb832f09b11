// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface Function extends PhpNamedElement {
  Parameter[] getParameters();

  default Parameter getParameter(int index) {
    Parameter[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }

  default boolean isClosure() {
    return false;
  }

  default boolean isStatic() {
    return false;
  }

  /** The declared return type; null when none is written. */
  default PhpPsiElement getTypeDeclaration() {
    return null;
  }

  default PhpType getDeclaredType() {
    PhpPsiElement declaration = getTypeDeclaration();
    return declaration instanceof PhpReturnType returnType ? returnType.getType() : PhpType.EMPTY;
  }
}
