// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A function; its parameters are its Parameter children. */
public class FunctionImpl extends PhpNamedElementImpl implements Function, PhpScopeHolder {
  private static final IElementType FUNCTION = new IElementType("Function");

  public FunctionImpl(String name, PhpType returnType) {
    super(FUNCTION, name, returnType);
  }

  @Override
  public Parameter[] getParameters() {
    return childrenOf(Parameter.class).toArray(new Parameter[0]);
  }

  @Override
  public boolean isClosure() {
    return getName().isEmpty();
  }

  @Override
  public PhpType getDeclaredType() {
    return getType();
  }
}
