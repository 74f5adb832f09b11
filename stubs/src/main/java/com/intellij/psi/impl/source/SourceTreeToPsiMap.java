// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

public final class SourceTreeToPsiMap {
  private SourceTreeToPsiMap() {
  }

  public static PsiElement treeElementToPsi(ASTNode node) {
    return node == null ? null : node.getPsi();
  }
}
