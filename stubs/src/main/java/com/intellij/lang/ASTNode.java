// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** The syntax node behind a PSI element. */
public interface ASTNode {
  IElementType getElementType();

  PsiElement getPsi();

  default TextRange getTextRange() {
    return getPsi().getTextRange();
  }

  default String getText() {
    return getPsi().getText();
  }

  default ASTNode getFirstChildNode() {
    PsiElement child = getPsi().getFirstChild();
    return child == null ? null : child.getNode();
  }

  default ASTNode getTreeParent() {
    PsiElement parent = getPsi().getParent();
    return parent == null ? null : parent.getNode();
  }

  default ASTNode getTreeNext() {
    PsiElement next = getPsi().getNextSibling();
    return next == null ? null : next.getNode();
  }

  /** The first child node of the kind; null when there is none. */
  default ASTNode findChildByType(IElementType type) {
    for (PsiElement child = getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && node.getElementType() == type) return node;
    }
    return null;
  }

  /** The first child node of one of the kinds; null when there is none. */
  default ASTNode findChildByType(com.intellij.psi.tree.TokenSet types) {
    for (PsiElement child = getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && types.contains(node.getElementType())) return node;
    }
    return null;
  }

  /** The child nodes whose type is in [filter] (all with null). */
  default ASTNode[] getChildren(com.intellij.psi.tree.TokenSet filter) {
    java.util.List<ASTNode> children = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && (filter == null || filter.contains(node.getElementType()))) children.add(node);
    }
    return children.toArray(new ASTNode[0]);
  }

  /** Removes the children from [first] up to (not including) [firstWhichStayInTree]. */
  default void removeRange(ASTNode first, ASTNode firstWhichStayInTree) {
    java.util.List<ASTNode> range = new java.util.ArrayList<>();
    for (ASTNode node = first; node != null && node != firstWhichStayInTree; node = node.getTreeNext()) range.add(node);
    range.forEach(node -> node.getPsi().delete());
  }
}
