/*
 * Builds the children of call hierarchy nodes. For each node it finds the enclosing declaration
 * and runs the subclass's search over the chosen scope, and over super methods when recursive. It
 * then groups the references it finds by their enclosing element, making one child descriptor per
 * element. Subclasses implement search, which reports each reference with its enclosing element
 * through a consumer.
 */
package com.selradex.hierarchy

import com.selradex.go.GoGotoUtil
import com.selradex.go.GoSuperMethodSearch
import com.selradex.psi.GoExpression
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoVarOrConstSpec
import com.selradex.psi.impl.GoPsiUtil
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.ide.hierarchy.HierarchyTreeStructure
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ObjectUtils
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import java.util.function.BiConsumer

abstract class GoCallHierarchyTreeStructure(o: GoNamedSignatureOwner, private val scopeType: String, private val recursive: Boolean) :
  HierarchyTreeStructure(o.project, GoCallHierarchyNodeDescriptor(o.project, null, emptyList(), o)) {

  /**
   * Returns the nearest signature owner or named element, including the element itself. Otherwise,
   * if the topmost expression sits directly in a var or const spec, it returns the left-hand
   * definition that GoPsiUtil pairs with it. In every other case it returns null.
   */
  protected fun getEnclosingElement(element: PsiElement?): PsiElement? {
    PsiTreeUtil.getNonStrictParentOfType(element, GoSignatureOwner::class.java, GoNamedElement::class.java)?.let {
      return it
    }
    val topMostExpression = ObjectUtils.chooseNotNull(PsiTreeUtil.getTopmostParentOfType(element, GoExpression::class.java), element)
    (topMostExpression as? GoExpression)?.let {
      (it.parent as? GoVarOrConstSpec)?.let {
        return GoPsiUtil.getCorrespondingLeftExpr(topMostExpression, it.rightExpressionsList, it.definitionList)
      }
    }
    return null
  }

  override fun buildChildren(descriptor: HierarchyNodeDescriptor): Array<Any> {
    val enclosingElement = getEnclosingElement(descriptor.psiElement)
    val nodeDescriptor = baseDescriptor
    if (enclosingElement == null || nodeDescriptor == null) {
      return emptyArray()
    }
    val target = descriptor.psiElement ?: return emptyArray()
    val searchScope = getSearchScope(scopeType, target.containingFile)
    // Values are stored as sets, so the same reference under the same usage is kept once. The lock
    // still guards each insertion, because the processor may run concurrently.
    val methodUsages: MultiMap<PsiElement, PsiElement> = MultiMap.createConcurrentSet<PsiElement, PsiElement>()
    val processor = BiConsumer<PsiElement, PsiElement?> { ref: PsiElement, usage: PsiElement? ->
      ProgressManager.checkCanceled()
      // Null usages are skipped, and so are references whose enclosing element is the node itself,
      // so a function calling itself does not appear as its own child.
      if (usage != null && usage !== enclosingElement) {
        synchronized(methodUsages) {
          methodUsages.putValue(usage, ref)
        }
      }
    }
    blockingContextToIndicator {
      search(enclosingElement, searchScope!!, processor)
      // Super method results go through the same processor, so they merge into the same usage
      // groups as direct results.
      if (recursive && enclosingElement is GoMethodDeclaration) {
        GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.execute(GoGotoUtil.param(enclosingElement)) { superMethod ->
          search(superMethod, searchScope!!, processor)
          true
        }
      }
    }
    // Each distinct enclosing element becomes one child node, carrying every reference recorded
    // for it.
    return ContainerUtil.map2Array(methodUsages.entrySet()) { entry ->
      GoCallHierarchyNodeDescriptor(myProject, descriptor, entry.value, entry.key)
    }
  }

  protected abstract fun search(element: PsiElement, scope: SearchScope, consumer: BiConsumer<PsiElement, in PsiElement?>)
}
