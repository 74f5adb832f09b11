// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** A PHP element of a tree built in code, with the node of its kind. */
public class PhpPsiElementImpl extends PsiElementBase implements PhpPsiElement {
  private final ASTNode node;

  public PhpPsiElementImpl(ASTNode node) {
    this.node = node;
    if (node instanceof CompositeElement composite) composite.setPsi(this);
  }

  public PhpPsiElementImpl(IElementType type) {
    this(new CompositeElement(type));
  }

  @Override
  public ASTNode getNode() {
    return node;
  }
}
