/*
 * Gives Go method declarations a Find Usages flow that can also collect references to the methods
 * they override or implement. The handler picks a method-specific dialog and options object when
 * asked. During the search it can first walk the super methods, pass each one's references to the
 * same usage processor, and then hand over to the base handler for the method's own usages. Both
 * the dialog and the options receive the same overridesBase flag given at construction.
 */
package com.selradex.usages;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferencesSearch;
import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.ReadActionProcessor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMethodFindUsagesHandler extends GoFindUsagesHandler {
  @NotNull private final PsiElement myElement;
  /**
   * Passed unchanged to both the dialog and the default options, so the two start from the same
   * setting.
   */
  private final boolean myOverridesBase;

  GoMethodFindUsagesHandler(@NotNull PsiElement element, boolean overridesBase, boolean highlightCommentReferences) {
    super(element, highlightCommentReferences);
    myElement = element;
    myOverridesBase = overridesBase;
  }

  @Override
  public @NotNull AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    // Only method declarations get the dialog with the base-method option; any other element uses
    // the parent's dialog.
    if (myElement instanceof GoMethodDeclaration) {
      return new GoMethodFindUsagesDialog(myElement, myOverridesBase, toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
    }
    return super.getFindUsagesDialog(isSingleFile, toShowInNewTab, mustOpenInNewTab);
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor, @NotNull FindUsagesOptions options) {
    if (element instanceof GoMethodDeclaration method) {
      // The base-method pass runs only when the options ask for it and indexing is finished; in
      // dumb mode it is skipped and only normal usages are found. If the super-method search
      // returns false because a processor asked to stop, the whole search stops here and the base
      // handler is never called.
      if (options instanceof GoMethodFindUsagesOptions &&
          ((GoMethodFindUsagesOptions)options).findBaseMethods &&
          !DumbService.isDumb(ReadAction.compute(this::getProject)) &&
          !ReadAction.compute(() -> GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH
            .execute(GoGotoUtil.param(method), createFindBaseProcessor(options, processor)))) return false;
    }
    // Own usages of the element are searched after any base-method references, so those
    // base-method references reach the processor first.
    return super.processElementUsages(element, processor, options);
  }

  @NotNull
  private static Processor<GoNamedSignatureOwner> createFindBaseProcessor(@NotNull final FindUsagesOptions options,
                                                                          @NotNull Processor<? super UsageInfo> processor) {
    final Processor<PsiReference> refProcessor = createRefProcessor(processor);
    // Each super method found by the search is passed to this processor, which looks up references
    // to that method.
    return m -> {
      SearchScope searchScope = options.searchScope;
      // With usage search turned off in the options, it returns true so the super-method search
      // keeps going without finding references.
      if (!options.isUsages) return true;
      // The third argument ignores the access scope, so references are limited only by the user's
      // search scope.
      return GoReferencesSearch.search(new ReferencesSearch.SearchParameters(m, searchScope, true, options.fastTrack)).forEach(refProcessor);
    };
  }

  @NotNull
  private static Processor<PsiReference> createRefProcessor(@NotNull Processor<? super UsageInfo> processor) {
    // The wrapper runs each reference callback inside a read action, because building the usage
    // reads the reference's range and element.
    return new ReadActionProcessor<>() {
      @Override
      public boolean processInReadAction(@NotNull PsiReference ref) {
        TextRange rangeInElement = ref.getRangeInElement();
        // The usage covers only the reference's text range inside its element and is marked as a
        // code usage, not a non-code one.
        return processor.process(new UsageInfo(ref.getElement(), rangeInElement.getStartOffset(), rangeInElement.getEndOffset(), false));
      }
    };
  }

  @Override
  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    return new GoMethodFindUsagesOptions(getProject(), myOverridesBase);
  }
}
