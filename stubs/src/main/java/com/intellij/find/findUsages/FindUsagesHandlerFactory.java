// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;

/** Gives the find usages handler of the elements it knows (extension point findUsagesHandlerFactory). */
public abstract class FindUsagesHandlerFactory {
  public abstract boolean canFindUsages(PsiElement element);

  public abstract FindUsagesHandler createFindUsagesHandler(PsiElement element, boolean forHighlightUsages);
}
