/*
 * Supplies usage-view text for PSI elements that carry Kubernetes resource info: a type label, a
 * kind-and-name label and a node label telling where the element lives. Elements without resource
 * info get null.
 */
package com.intellij.kubernetes.references

import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewNodeTextLocation
import com.intellij.usageView.UsageViewTypeLocation

class KubernetesResourceDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    val resourceInfo = element.getK8sResourceInfo() ?: return null
    return when (location) {
      is UsageViewTypeLocation -> "Kubernetes ${resourceInfo.kind}"
      is UsageViewLongNameLocation -> "${resourceInfo.kind} \"${resourceInfo.name}\""
      is UsageViewNodeTextLocation -> {
        // InClusterElement targets get a fixed label; others show their containing file's name, or
        // null when there is no file.
        if (element is InClusterElement) {
          "in cluster"
        }
        else {
          element.containingFile?.name
        }
      }
      else -> resourceInfo.name
    }
  }
}
