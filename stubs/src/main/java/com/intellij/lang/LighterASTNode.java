// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** A light syntax node: its kind and range. */
public interface LighterASTNode {
  IElementType getTokenType();

  int getStartOffset();

  int getEndOffset();

  default int getTextLength() {
    return getEndOffset() - getStartOffset();
  }
}
