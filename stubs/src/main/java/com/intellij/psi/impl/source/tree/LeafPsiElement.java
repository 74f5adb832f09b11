// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

/** A token: a leaf of a kind with its text. */
public class LeafPsiElement extends PsiElementBase {
  private final CompositeElement node;

  public LeafPsiElement(IElementType type, String text) {
    super(text);
    node = new CompositeElement(type);
    node.setPsi(this);
  }

  public IElementType getElementType() {
    return node.getElementType();
  }

  @Override
  public ASTNode getNode() {
    return node;
  }
}
