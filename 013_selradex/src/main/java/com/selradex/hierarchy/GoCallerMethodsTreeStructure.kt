package com.selradex.hierarchy

import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoReferencesSearch
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import java.util.function.BiConsumer

/**
 * The callers of a Go function or method: each function, method or variable whose body or initializer names it,
 * or names an interface method it implements.
 */
class GoCallerMethodsTreeStructure(element: GoNamedSignatureOwner, scopeType: String) :
  GoCallHierarchyTreeStructure(element, scopeType, true) {
  override fun search(element: PsiElement, scope: SearchScope, consumer: BiConsumer<PsiElement, in PsiElement?>) {
    GoReferencesSearch.search(element, scope).findAll().forEach { consumer.accept(it.element, getEnclosingElement(it.element)) }
  }
}
