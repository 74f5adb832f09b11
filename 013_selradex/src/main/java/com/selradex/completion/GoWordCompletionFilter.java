/*
 * Disables plain word completion for every Go element type, because isWordCompletionEnabledIn
 * always returns false.
 */
package com.selradex.completion;

import com.intellij.lang.WordCompletionElementFilter;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class GoWordCompletionFilter implements WordCompletionElementFilter {
  @Override
  public boolean isWordCompletionEnabledIn(@NotNull IElementType element) {
    return false;
  }
}
