// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

/** Computes the foldable regions of a file from its PSI. */
public abstract class FoldingBuilderEx {
  public abstract FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick);

  public abstract String getPlaceholderText(ASTNode node);

  public abstract boolean isCollapsedByDefault(ASTNode node);
}
