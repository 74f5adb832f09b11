/*
 * Wraps a Kubernetes resource that exists in the cluster as a PSI element, so IDE features can
 * point at it. One factory sets a parent PSI element for navigation, and the other leaves the
 * parent null for find usages. Equality and hashing use only the resource info, so two elements
 * for the same resource are equal whatever their parent or API model.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.psi.PsiElement

class InClusterResourceElement private constructor(apiModel: KubernetesApiModelInterface,
                                                   parent: PsiElement?,
                                                   val resourceInfo: KubernetesResourceInfo)
  : InClusterElement(apiModel, parent, resourceInfo.serviceViewNavigationData) {

  companion object {
    fun forNavigation(apiModel: KubernetesApiModelInterface, parent: PsiElement,
                      resourceInfo: KubernetesResourceInfo): InClusterResourceElement {
      return InClusterResourceElement(apiModel, parent, resourceInfo)
    }

    fun forFindUsages(apiModel: KubernetesApiModelInterface,
                      resourceInfo: KubernetesResourceInfo): InClusterResourceElement {
      return InClusterResourceElement(apiModel, null, resourceInfo)
    }
  }

  override fun getName(): String {
    return "${resourceInfo.fullName} (in cluster)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The exact class must match, so an instance of a subclass is never equal to one of this
    // class.
    if (javaClass != other?.javaClass) return false
    return resourceInfo == (other as InClusterResourceElement).resourceInfo
  }

  override fun hashCode(): Int {
    return resourceInfo.hashCode()
  }

}
