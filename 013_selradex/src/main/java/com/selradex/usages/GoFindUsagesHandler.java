/*
 * Runs the plain reference search for a Go declaration and turns each found reference into a usage
 * for the find-usages view, bounded by the scope in the options.
 */
package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

/**
 * Find-usages handler for Go declarations: reports each reference to the element within the options' scope.
 */
class GoFindUsagesHandler extends FindUsagesHandler {
  GoFindUsagesHandler(@NotNull PsiElement element, boolean highlightCommentReferences) {
    super(element);
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor, @NotNull FindUsagesOptions options) {
    // When the options do not ask for usages nothing is searched, and true lets the caller keep
    // processing.
    if (!options.isUsages) return true;
    // Only building the query runs inside the read action; iteration stops at the first usage the
    // processor rejects, and the result is then false.
    return ReadAction.compute(() -> ReferencesSearch.search(new ReferencesSearch.SearchParameters(element, options.searchScope, false, options.fastTrack)))
      .forEach(ref -> {
        TextRange range = ref.getRangeInElement();
        // The offsets are relative to the referring element, marking just the reference's text
        // within it.
        return processor.process(new UsageInfo(ref.getElement(), range.getStartOffset(), range.getEndOffset(), false));
      });
  }
}
