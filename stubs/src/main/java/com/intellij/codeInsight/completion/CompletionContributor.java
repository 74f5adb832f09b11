// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
  private final java.util.List<java.util.Map.Entry<com.intellij.patterns.ElementPattern<? extends com.intellij.psi.PsiElement>, CompletionProvider<CompletionParameters>>>
    providers = new java.util.ArrayList<>();

  /** Asks [provider] for variants where the position matches [place]. */
  protected void extend(CompletionType type, com.intellij.patterns.ElementPattern<? extends com.intellij.psi.PsiElement> place,
                        CompletionProvider<CompletionParameters> provider) {
    providers.add(java.util.Map.entry(place, provider));
  }

  /** Adds the variants of the providers whose place matches the position. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (var entry : providers) {
      com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
      if (entry.getKey().accepts(parameters.getPosition(), context)) entry.getValue().addCompletions(parameters, context, result);
    }
  }

  /** Called before completion starts, e.g. to move where the inserted item ends. */
  public void beforeCompletion(CompletionInitializationContext context) {
  }
}
