/*
 * Gives Kubernetes resource values their YAML meta type. The main type is a generic K8sResource
 * definition. For a mapping, the specialized type is the defaultType of the Field that the
 * project's Kubernetes model resolves for it. Other values, or mappings without a resource id, get
 * null.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.openapi.components.service
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLValue

class ResourceMetatypeSupplier : Field.MetaTypeSupplier {
  private val defaultType = KubernetesResourceDefinition("K8sResource", null)

  override fun getMainType(): YamlMetaType = defaultType

  override fun getSpecializedType(element: YAMLValue): YamlMetaType? {
    // use the model provided by the project service
    val model = element.project.service<KubernetesModelProvider>().getKubernetesModel()

    return when (element) {
      is YAMLMapping -> model.getResourceModel(element)?.defaultType
      else -> null
    }
  }
}
