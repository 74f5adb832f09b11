package com.selradex.hierarchy

import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiTreeUtil
import java.util.function.BiConsumer

/** The callees of a Go function or method: each function or method its body calls by name, wherever it is declared. */
class GoCalleeMethodsTreeStructure(element: GoNamedSignatureOwner, scopeType: String) :
  GoCallHierarchyTreeStructure(element, scopeType, false) {
  override fun search(element: PsiElement, scope: SearchScope, consumer: BiConsumer<PsiElement, in PsiElement?>) {
    for (call in PsiTreeUtil.findChildrenOfType(element, GoCallExpr::class.java)) {
      val reference = call.expression as? GoReferenceExpression ?: continue
      (reference.resolve() as? GoNamedSignatureOwner)?.let { consumer.accept(reference, it) }
    }
  }
}
