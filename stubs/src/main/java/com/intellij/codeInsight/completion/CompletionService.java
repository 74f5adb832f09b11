// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import java.util.List;
import java.util.function.Consumer;

/** Runs completion contributors in their order; one that stops its result set ends the run. */
public final class CompletionService {
  private final List<CompletionContributor> contributors;

  public CompletionService(List<CompletionContributor> contributors) {
    this.contributors = List.copyOf(contributors);
  }

  /** Asks the contributors after [from] (all when null) for variants, each passed to [consumer]. */
  public void getVariantsFromContributors(CompletionParameters parameters, CompletionContributor from, Consumer<? super CompletionResult> consumer) {
    for (int i = from == null ? 0 : contributors.indexOf(from) + 1; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(consumer, contributors.get(i), this);
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.isStopped()) return;
    }
  }
}
