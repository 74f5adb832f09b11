// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpReturnType extends PhpPsiElement {
  PhpType getType();
}
