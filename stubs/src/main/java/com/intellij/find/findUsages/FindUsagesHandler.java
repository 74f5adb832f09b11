// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;

/** Finds the usages of an element (and its secondary elements). */
public class FindUsagesHandler {
  private final PsiElement psiElement;

  protected FindUsagesHandler(PsiElement psiElement) {
    this.psiElement = psiElement;
  }

  public final PsiElement getPsiElement() {
    return psiElement;
  }

  public final Project getProject() {
    return psiElement.getProject();
  }

  public PsiElement[] getPrimaryElements() {
    return new PsiElement[]{psiElement};
  }

  public PsiElement[] getSecondaryElements() {
    return PsiElement.EMPTY_ARRAY;
  }

  /** Gives the usages of the element to the processor; false when it stopped. */
  public boolean processElementUsages(PsiElement element, Processor<? super UsageInfo> processor, FindUsagesOptions options) {
    return true;
  }

  public Collection<PsiReference> findReferencesToHighlight(PsiElement target, SearchScope searchScope) {
    return new ArrayList<>();
  }

  /** The options of a search started from [dataContext] (which may be null). */
  public FindUsagesOptions getFindUsagesOptions(com.intellij.openapi.actionSystem.DataContext dataContext) {
    FindUsagesOptions options = new FindUsagesOptions(getProject());
    options.isUsages = true;
    return options;
  }

  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new AbstractFindUsagesDialog(getProject(), getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab, isSingleFile);
  }

  public boolean isSearchForTextOccurrencesAvailable(PsiElement psiElement, boolean isSingleFile) {
    return false;
  }
}
