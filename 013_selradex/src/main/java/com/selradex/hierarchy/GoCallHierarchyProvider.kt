package com.selradex.hierarchy

import com.selradex.psi.GoNamedSignatureOwner
import com.intellij.ide.hierarchy.CallHierarchyBrowserBase
import com.intellij.ide.hierarchy.HierarchyBrowser
import com.intellij.ide.hierarchy.HierarchyProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/** The call hierarchy of Go functions and methods; the view opens on the callers. */
class GoCallHierarchyProvider : HierarchyProvider {
  /** The function or method the context's element is, or is written in. */
  override fun getTarget(dataContext: DataContext): PsiElement? =
    PsiTreeUtil.getNonStrictParentOfType(dataContext.getData(CommonDataKeys.PSI_ELEMENT), GoNamedSignatureOwner::class.java)

  override fun createHierarchyBrowser(target: PsiElement): HierarchyBrowser = GoCallHierarchyBrowser(target.project, target)

  override fun browserActivated(hierarchyBrowser: HierarchyBrowser) {
    (hierarchyBrowser as GoCallHierarchyBrowser).changeView(CallHierarchyBrowserBase.getCallerType())
  }
}
