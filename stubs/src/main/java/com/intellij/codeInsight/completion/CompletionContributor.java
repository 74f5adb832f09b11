// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
  /** Adds the variants of this contributor; the base has no registered providers to ask. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
  }
}
