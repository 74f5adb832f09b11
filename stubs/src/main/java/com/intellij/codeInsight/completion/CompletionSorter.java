// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementWeigher;

import java.util.ArrayList;
import java.util.List;

/** The weighers that order variants, the first one deciding most. */
public final class CompletionSorter {
  private final List<LookupElementWeigher> weighers;

  private CompletionSorter(List<LookupElementWeigher> weighers) {
    this.weighers = weighers;
  }

  public static CompletionSorter emptySorter() {
    return new CompletionSorter(List.of());
  }

  /** This sorter with [weigher] last. */
  public CompletionSorter weigh(LookupElementWeigher weigher) {
    List<LookupElementWeigher> all = new ArrayList<>(weighers);
    all.add(weigher);
    return new CompletionSorter(List.copyOf(all));
  }
}
