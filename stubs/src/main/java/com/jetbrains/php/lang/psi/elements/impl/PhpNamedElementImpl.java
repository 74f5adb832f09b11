// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A declaration with a name and a declared type; attributes are its PhpAttribute children. */
public abstract class PhpNamedElementImpl extends PhpPsiElementImpl implements PhpNamedElement {
  private final String name;
  private final PhpType declaredType;

  protected PhpNamedElementImpl(IElementType type, String name, PhpType declaredType) {
    super(type);
    this.name = name;
    this.declaredType = declaredType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getFQN() {
    // Built from the stored name alone in this stub, with no namespace taken from the surrounding
    // code as the real element does.
    return PhpLangUtil.toFQN(name);
  }

  @Override
  public PhpType getType() {
    // In this stub, the type fixed at construction; nothing is inferred from the code.
    return declaredType;
  }

  public Collection<PhpAttribute> getAttributes() {
    List<PhpAttribute> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpAttribute attribute) result.add(attribute);
    }
    return result;
  }

  protected <T> List<T> childrenOf(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }
}
