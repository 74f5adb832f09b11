package com.intellij.kubernetes.model

import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesResourceInfo
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

open class MapResourceEntryType(typeName: String, private val adapter: InSourcesMapResourceDataAdapter)
  : YamlScalarType(typeName, "string") {

  /**
   * Returns entry info of a map entry, if any.
   *
   * For example map objects have entries
   *
   * ```yaml
   * data:
   *   key: value
   * ```
   *
   * For [value] the result holds the name of the enclosing resource object and the entry key.
   */
  fun getEntryInfo(value: YAMLScalar): KubernetesMapResourceEntryReference.MapEntryInfo? {
    val keyValue = value.parent as? YAMLKeyValue ?: return null
    // The entry's mapping sits under a property such as data, whose enclosing mapping is the
    // resource object holding its name.
    val resourceObjectProperty = keyValue.parentMapping?.parent as? YAMLKeyValue
    val resourceName = resourceObjectProperty?.parentMapping
                         ?.findK8sResourceObjectName()
                         ?.let { getEffectiveValueText(it) } ?: return null
    return KubernetesMapResourceEntryReference.MapEntryInfo(KubernetesResourceInfo(adapter.resourceKind, resourceName),
                                                            getEffectiveKeyText(keyValue))
  }
}
