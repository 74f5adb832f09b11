// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import java.util.List;

public interface PhpConstantsList extends PhpPsiElement {
  List<Constant> getConstants();
}
