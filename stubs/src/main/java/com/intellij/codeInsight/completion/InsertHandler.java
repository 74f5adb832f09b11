// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

@FunctionalInterface
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
