// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** Tells in which tokens of a language plain word completion runs. */
public interface WordCompletionElementFilter {
  boolean isWordCompletionEnabledIn(IElementType element);
}
