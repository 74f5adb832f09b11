// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpNamedElement extends PhpTypedElement, PsiNamedElement {
  @Override
  String getName();

  /** The fully qualified name, starting with a backslash. */
  String getFQN();

  /** The type its doc comment declares. */
  default PhpType getDocType() {
    return PhpType.EMPTY;
  }
}
