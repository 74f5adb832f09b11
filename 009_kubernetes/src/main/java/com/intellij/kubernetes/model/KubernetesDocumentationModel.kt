package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import java.util.IdentityHashMap

/** The descriptions of the model's types and fields, as the specs give them. */
class KubernetesDocumentationModel {
  private val typeDescriptions = IdentityHashMap<YamlMetaType, String>()
  private val fieldDescriptions = IdentityHashMap<Field, String>()

  fun setDescription(type: YamlMetaType, description: String?) {
    if (description != null) typeDescriptions[type] = description
  }

  fun setDescription(field: Field, description: String?) {
    if (description != null) fieldDescriptions[field] = description
  }

  /** The field's description, or the type's when no field is given or the field has none. */
  fun getDescription(type: YamlMetaType, field: Field?): String? =
    field?.let { fieldDescriptions[it] } ?: typeDescriptions[type]
}
