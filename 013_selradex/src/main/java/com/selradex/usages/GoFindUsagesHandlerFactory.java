package com.selradex.usages;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.psi.GoMethodDeclaration;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the find-usages handler of Go methods. The search of the usages of the interface methods a method implements
 * is on by default when it implements one.
 */
public class GoFindUsagesHandlerFactory extends FindUsagesHandlerFactory {
  @Override
  public boolean canFindUsages(@NotNull PsiElement element) {
    return element instanceof GoMethodDeclaration;
  }

  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    // the search stops (returns false) at the first base method found
    boolean overridesBase = !GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.execute(GoGotoUtil.param(element), m -> false);
    return new GoMethodFindUsagesHandler(element, overridesBase, false);
  }
}
