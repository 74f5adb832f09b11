// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/** A variant as a contributor offered it, with the matcher and sorter of the result set it came from. */
public final class CompletionResult {
  private final LookupElement element;
  private final PrefixMatcher matcher;
  private final CompletionSorter sorter;

  public CompletionResult(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
    this.element = element;
    this.matcher = matcher;
    this.sorter = sorter;
  }

  public LookupElement getLookupElement() {
    return element;
  }

  public PrefixMatcher getPrefixMatcher() {
    return matcher;
  }

  public CompletionSorter getSorter() {
    return sorter;
  }
}
