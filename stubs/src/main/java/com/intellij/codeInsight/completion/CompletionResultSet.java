// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the variants offered. */
public class CompletionResultSet {
  private final List<LookupElement> elements;
  private final PrefixMatcher prefixMatcher;

  public CompletionResultSet() {
    this(new ArrayList<>(), null);
  }

  private CompletionResultSet(List<LookupElement> elements, PrefixMatcher prefixMatcher) {
    this.elements = elements;
    this.prefixMatcher = prefixMatcher;
  }

  /** A view of this set that matches lookup strings against [matcher]; elements go to the same list. */
  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(elements, matcher);
  }

  public PrefixMatcher getPrefixMatcher() {
    return prefixMatcher;
  }

  public void addElement(LookupElement element) {
    if (prefixMatcher != null && element.getAllLookupStrings().stream().noneMatch(prefixMatcher::prefixMatches)) return;
    elements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
