// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;

import java.util.Arrays;
import java.util.List;

/** "#[Name(args)]": a class reference, then the arguments; it belongs to the element it is a child of. */
public class PhpAttributeImpl extends PhpPsiElementImpl implements PhpAttribute {
  private static final IElementType ATTRIBUTE = new IElementType("Attribute");

  public PhpAttributeImpl(ClassReferenceImpl name, ParameterListImpl arguments) {
    super(ATTRIBUTE);
    add(name, arguments);
  }

  @Override
  public String getFQN() {
    ClassReference reference = (ClassReference)getFirstPsiChild();
    return reference.getFQN();
  }

  @Override
  public PsiElement getOwner() {
    return getParent();
  }

  @Override
  public PsiElement[] getParameters() {
    return getParameterList().getParameters();
  }

  @Override
  public List<PhpAttributeArgument> getArgumentsValues() {
    return Arrays.stream(getParameters()).map(p -> (PhpAttributeArgument)p::getText).toList();
  }
}
