/*
 * Supplies the texts that usage views show for a map resource entry, whether it comes from a YAML
 * file or from the cluster.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewNodeTextLocation
import com.intellij.usageView.UsageViewTypeLocation

class KubernetesMapResourceEntryDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    // Returning null for elements that are not map entries leaves them to other description
    // providers.
    val entryInfo = element.k8sMapResourceEntryInfo ?: return null
    // Type text names the resource kind, and the long name adds the key. Node text is an
    // in-cluster label for cluster elements, otherwise the file name, which is null when there is
    // no containing file. All other locations show just the key.
    return when (location) {
      is UsageViewTypeLocation -> KubernetesBundle.message("KubernetesMapResourceEntryDescriptionProvider.UsageViewTypeLocation.text", entryInfo.resourceInfo.kind)
      is UsageViewLongNameLocation -> KubernetesBundle.message("KubernetesMapResourceEntryDescriptionProvider.UsageViewLongNameLocation.text", entryInfo.resourceInfo.kind, entryInfo.key)
      is UsageViewNodeTextLocation -> if (element is InClusterElement) KubernetesBundle.message("KubernetesMapResourceEntryDescriptionProvider.UsageViewNodeTextLocation.inCluster.text") else element.containingFile?.name
      else -> entryInfo.key
    }
  }
}
