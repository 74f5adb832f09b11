/*
 * Reference from YAML to one entry of a map-style resource. It exposes the adapter over the
 * resource data and the target entry as resource info plus key.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.highlighting.HighlightedReference
import com.intellij.kubernetes.model.InSourcesMapResourceDataAdapter
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedKeyValueResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData

interface KubernetesMapResourceEntryReference : HighlightedReference {

  val adapter: InSourcesMapResourceDataAdapter

  val targetInfo: MapEntryInfo

  data class MapEntryInfo(val resourceInfo: KubernetesResourceInfo,
                          val key: String) {
    /**
     * Built once on first access; as a body property it is left out of the data class equality,
     * which compares resource info and key only.
     */
    val serviceViewNavigationData: KubernetesResourceNavigationData by lazy {
      KubernetesNamespacedKeyValueResourceNavigationData(
        resourceInfo.kind,
        resourceInfo.namespace,
        resourceInfo.name,
        key)
    }
  }
}
