package com.intellij.kubernetes.references

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.PsiElementBase

/**
 * A resource (or entry) in a cluster, standing as a PSI element so references can resolve to it
 * and find usages can start from it; it navigates to the services view.
 */
abstract class InClusterElement(
  val apiModel: KubernetesApiModelInterface,
  private val parentElement: PsiElement?,
  val navigationData: KubernetesResourceNavigationData,
) : PsiElementBase(), PsiNamedElement {
  override fun getParent(): PsiElement? = parentElement

  override fun getProject(): Project? = parentElement?.project

  override fun getContainingFile() = parentElement?.containingFile

  override fun isPhysical(): Boolean = false
}

/** An entry (key) of a map object in a cluster. */
class InClusterMapResourceEntryElement private constructor(
  apiModel: KubernetesApiModelInterface,
  parent: PsiElement?,
  val entryInfo: KubernetesMapResourceEntryReference.MapEntryInfo,
) : InClusterElement(apiModel, parent, entryInfo.serviceViewNavigationData) {

  companion object {
    fun forNavigation(apiModel: KubernetesApiModelInterface, parent: PsiElement,
                      entryInfo: KubernetesMapResourceEntryReference.MapEntryInfo) =
      InClusterMapResourceEntryElement(apiModel, parent, entryInfo)

    fun forFindUsages(apiModel: KubernetesApiModelInterface, entryInfo: KubernetesMapResourceEntryReference.MapEntryInfo) =
      InClusterMapResourceEntryElement(apiModel, null, entryInfo)
  }

  override fun getName(): String = "${entryInfo.key} in ${entryInfo.resourceInfo.fullName} (in cluster)"

  override fun equals(other: Any?): Boolean = other is InClusterMapResourceEntryElement && other.entryInfo == entryInfo

  override fun hashCode(): Int = entryInfo.hashCode()
}
