// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A method: a function inside a class. */
public class MethodImpl extends FunctionImpl implements Method {
  /**
   * The modifier is the one passed in, not read from modifier keywords in the tree as in the PHP
   * plugin.
   */
  private final PhpModifier modifier;

  public MethodImpl(String name, PhpType returnType, PhpModifier modifier) {
    super(name, returnType);
    this.modifier = modifier;
  }

  @Override
  public PhpClass getContainingClass() {
    return PhpPsiUtil.getParentOfClass(this, PhpClass.class);
  }

  @Override
  public PhpModifier getModifier() {
    return modifier;
  }

  @Override
  public boolean isStatic() {
    return modifier.isStatic();
  }

  @Override
  public String getFQN() {
    PhpClass aClass = getContainingClass();
    return aClass == null ? super.getFQN() : aClass.getFQN() + "." + getName();
  }
}
