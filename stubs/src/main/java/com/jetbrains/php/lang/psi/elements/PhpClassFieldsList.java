// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import java.util.List;

public interface PhpClassFieldsList extends PhpPsiElement {
  List<Field> getFields();
}
