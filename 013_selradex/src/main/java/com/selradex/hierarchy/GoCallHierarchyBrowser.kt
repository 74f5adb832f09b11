package com.selradex.hierarchy

import com.selradex.psi.GoNamedSignatureOwner
import com.intellij.ide.hierarchy.CallHierarchyBrowserBase
import com.intellij.ide.hierarchy.HierarchyTreeStructure
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/** The call hierarchy view of a Go function or method: its callers or its callees in the scope chosen. */
class GoCallHierarchyBrowser(project: Project, method: PsiElement) : CallHierarchyBrowserBase(project, method) {
  override fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure? {
    val element = psiElement as? GoNamedSignatureOwner ?: return null
    return when (type) {
      getCallerType() -> GoCallerMethodsTreeStructure(element, currentScopeType)
      getCalleeType() -> GoCalleeMethodsTreeStructure(element, currentScopeType)
      else -> null
    }
  }
}
