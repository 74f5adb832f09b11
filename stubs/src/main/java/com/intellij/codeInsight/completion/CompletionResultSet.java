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

  /** Where results go instead of the list: the run a contributor's set belongs to. */
  private java.util.function.Consumer<? super CompletionResult> consumer;
  private CompletionContributor contributor;
  private CompletionService service;
  private boolean[] stopped = {false};
  private CompletionSorter sorter = CompletionSorter.emptySorter();

  /** The result set of [contributor] in a run of [service]: every result goes to [consumer]. */
  CompletionResultSet(java.util.function.Consumer<? super CompletionResult> consumer, CompletionContributor contributor, CompletionService service) {
    this(new ArrayList<>(), null);
    this.consumer = consumer;
    this.contributor = contributor;
    this.service = service;
  }

  private CompletionResultSet view(PrefixMatcher matcher, CompletionSorter sorter) {
    CompletionResultSet view = new CompletionResultSet(elements, matcher);
    view.consumer = consumer;
    view.contributor = contributor;
    view.service = service;
    view.stopped = stopped;
    view.sorter = sorter;
    return view;
  }

  /** A view of this set whose results are ordered by [sorter]. */
  public CompletionResultSet withRelevanceSorter(CompletionSorter sorter) {
    return view(prefixMatcher, sorter);
  }

  /** Passes a result on as it is, without matching it. */
  public void passResult(CompletionResult result) {
    if (consumer != null) consumer.accept(result);
    else elements.add(result.getLookupElement());
  }

  /** Ends the run: no contributor after this one is asked. */
  public void stopHere() {
    stopped[0] = true;
  }

  public boolean isStopped() {
    return stopped[0];
  }

  /** Asks the contributors after this set's one, each result going to [consumer], then stops here. */
  public void runRemainingContributors(CompletionParameters parameters, java.util.function.Consumer<? super CompletionResult> consumer) {
    if (service != null) service.getVariantsFromContributors(parameters, contributor, consumer);
    stopHere();
  }

  /** Asks the contributors after this set's one, passing their results on when [passResult]; gives their elements. */
  public java.util.Set<LookupElement> runRemainingContributors(CompletionParameters parameters, boolean passResult) {
    java.util.Set<LookupElement> found = new java.util.LinkedHashSet<>();
    runRemainingContributors(parameters, result -> {
      found.add(result.getLookupElement());
      if (passResult) passResult(result);
    });
    return found;
  }

  /** A view of this set that matches lookup strings against [matcher]; elements go to the same list. */
  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return view(matcher, sorter);
  }

  public PrefixMatcher getPrefixMatcher() {
    return prefixMatcher;
  }

  public void addElement(LookupElement element) {
    if (prefixMatcher != null && element.getAllLookupStrings().stream().noneMatch(prefixMatcher::prefixMatches)) return;
    passResult(new CompletionResult(element, prefixMatcher, sorter));
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
