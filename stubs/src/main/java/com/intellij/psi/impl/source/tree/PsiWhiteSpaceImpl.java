// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public static final IElementType WHITE_SPACE = new IElementType("WHITE_SPACE");

  public PsiWhiteSpaceImpl(String text) {
    super(WHITE_SPACE, text);
  }
}
