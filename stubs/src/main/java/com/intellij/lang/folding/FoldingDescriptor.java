// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

/** A region of a file the editor can fold, for a syntax node. */
public class FoldingDescriptor {
  private final ASTNode element;
  private final TextRange range;

  private String placeholderText;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    this.element = node;
    this.range = range;
  }

  /** A region in [group] (null: none) shown folded as [placeholderText]. */
  public FoldingDescriptor(ASTNode node, TextRange range, Object group, String placeholderText) {
    this(node, range);
    this.placeholderText = placeholderText;
  }

  public String getPlaceholderText() {
    return placeholderText;
  }

  public ASTNode getElement() {
    return element;
  }

  public TextRange getRange() {
    return range;
  }
}
