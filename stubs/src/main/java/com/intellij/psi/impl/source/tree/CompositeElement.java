// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** The node of a composite PSI element built in code: its kind; the element attaches itself on creation. */
public class CompositeElement implements ASTNode {
  private final IElementType type;
  private PsiElement psi;

  public CompositeElement(IElementType type) {
    this.type = type;
  }

  @Override
  public IElementType getElementType() {
    return type;
  }

  @Override
  public PsiElement getPsi() {
    return psi;
  }

  public void setPsi(PsiElement psi) {
    this.psi = psi;
  }
}
