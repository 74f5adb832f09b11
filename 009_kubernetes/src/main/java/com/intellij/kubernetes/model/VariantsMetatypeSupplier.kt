/*
 * Supplies a YAML meta type for a value whose shape depends on its keys. The main type is one
 * generic definition that gathers every discriminant field of every variant, copying each field's
 * type from that variant.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLValue

internal class VariantsMetatypeSupplier(defaultTypeName: String,
                                        private val variants: Collection<Pair<YamlMetaType, Collection<String>>>
) : Field.MetaTypeSupplier {
  private val defaultType = GenericKubernetesModelDefinition(defaultTypeName, null)

  init {
    variants.forEach { variant ->
      variant.second.forEach { discriminantField ->
        val field: Field = variant.first.findFeatureByName(discriminantField)!!
        // Copy type from existed field
        defaultType.addFeature(discriminantField, field.defaultType)
      }
    }
  }

  override fun getMainType(): YamlMetaType {
    return defaultType
  }

  override fun getSpecializedType(element: YAMLValue): YamlMetaType? {
    if (element !is YAMLMapping) return null

    val keys = element.keyValues.map { it.keyText }
    // First match wins: with variants A(keys x) and B(keys y), a mapping holding both x and y
    // resolves to A, and one holding neither gives null.
    return variants.find { keys.intersect(it.second).isNotEmpty() }?.first
  }
}
