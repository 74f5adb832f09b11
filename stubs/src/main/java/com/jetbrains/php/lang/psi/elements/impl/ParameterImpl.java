// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public class ParameterImpl extends PhpNamedElementImpl implements Parameter {
  private static final IElementType PARAMETER = new IElementType("Parameter");
  /**
   * Both flags are passed in, not read from "..." or a default value in the tree.
   */
  private final boolean variadic;
  private final boolean optional;

  public ParameterImpl(String name, PhpType declaredType, boolean variadic, boolean optional) {
    super(PARAMETER, name, declaredType);
    this.variadic = variadic;
    this.optional = optional;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public String getFQN() {
    return getName();
  }

  @Override
  public boolean isVariadic() {
    return variadic;
  }
}
