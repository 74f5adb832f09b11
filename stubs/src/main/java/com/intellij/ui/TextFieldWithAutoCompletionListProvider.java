// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The items a {@link TextFieldWithAutoCompletion} offers for the text typed so far. */
public abstract class TextFieldWithAutoCompletionListProvider<T> {
  private final List<T> items = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(Collection<T> items) {
    setItems(items);
  }

  public void setItems(Collection<T> items) {
    this.items.clear();
    if (items != null) this.items.addAll(items);
  }

  public PrefixMatcher createPrefixMatcher(String prefix) {
    return new PlainPrefixMatcher(prefix, true);
  }

  public abstract String getLookupString(T item);

  public int compare(T item1, T item2) {
    return getLookupString(item1).compareTo(getLookupString(item2));
  }

  /** The items matching {@code prefix}, sorted by {@link #compare}. */
  public List<T> getItems(String prefix) {
    PrefixMatcher matcher = createPrefixMatcher(prefix);
    List<T> result = new ArrayList<>();
    for (T item : items) {
      if (matcher.prefixMatches(getLookupString(item))) result.add(item);
    }
    result.sort(this::compare);
    return result;
  }
}
