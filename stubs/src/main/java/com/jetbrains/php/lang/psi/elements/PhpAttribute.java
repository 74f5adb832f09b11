// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface PhpAttribute extends ParameterListOwner {
  String getFQN();

  /** The element the attribute is written on. */
  PsiElement getOwner();

  List<PhpAttributeArgument> getArgumentsValues();

  interface PhpAttributeArgument {
    /** The argument as written, e.g. a quoted string. */
    String getValue();
  }
}
