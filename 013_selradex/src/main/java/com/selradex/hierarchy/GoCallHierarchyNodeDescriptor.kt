package com.selradex.hierarchy

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

/**
 * A node of the Go call hierarchy: a function, method or variable that calls (or is called by) its parent node,
 * with the [references] through which it does. The node without a parent is the base of the tree.
 */
class GoCallHierarchyNodeDescriptor(project: Project,
                                    parentDescriptor: HierarchyNodeDescriptor?,
                                    references: Collection<PsiElement>,
                                    element: PsiElement) :
  HierarchyNodeDescriptor(project, parentDescriptor, element, parentDescriptor == null) {
  val references: List<PsiElement> = references.toList()

  /** How many times the element calls its parent, e.g. "main (2 usages)". */
  override fun toString(): String {
    val name = (psiElement as? PsiNamedElement)?.name ?: psiElement?.text.orEmpty()
    return if (references.size > 1) "$name (${references.size} usages)" else name
  }
}
