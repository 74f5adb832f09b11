// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.TokenSet;

/** AST helpers. */
public final class TreeUtil {
  private TreeUtil() {
  }

  /** The first node from [node] on (itself included) whose type is in [types], or null. */
  public static ASTNode findSibling(ASTNode node, TokenSet types) {
    for (ASTNode current = node; current != null; current = current.getTreeNext()) {
      if (types.contains(current.getElementType())) return current;
    }
    return null;
  }
}
