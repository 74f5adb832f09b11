// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

/** JavaScript completion's own ordering. */
public final class JSCompletionContributor {
  private JSCompletionContributor() {
  }

  /** A sorter putting variants of higher priority first. */
  public static CompletionSorter createOwnSorter(CompletionParameters parameters) {
    return CompletionSorter.emptySorter().weigh(new LookupElementWeigher("jsPriority") {
      @Override
      public Comparable<?> weigh(LookupElement element) {
        return element instanceof PrioritizedLookupElement<?> prioritized ? -prioritized.getPriority() : 0.0;
      }
    });
  }
}
