package com.selradex.usages;

import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.psi.PsiElement;

/** The find-usages dialog of a Go method, with the choice to search the usages of the methods it implements. */
class GoMethodFindUsagesDialog extends AbstractFindUsagesDialog {
  GoMethodFindUsagesDialog(PsiElement element, boolean findBaseMethods, boolean toShowInNewTab, boolean mustOpenInNewTab,
                           boolean isSingleFile, GoFindUsagesHandler handler) {
    super(element.getProject(), handler.getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab, isSingleFile);
    if (myFindUsagesOptions instanceof GoMethodFindUsagesOptions options) options.findBaseMethods = findBaseMethods;
  }
}
