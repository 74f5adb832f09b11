package com.intellij.kubernetes.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.kubernetes.model.openapi.OpenApiSpec
import com.intellij.kubernetes.model.openapi.SchemaObject

/**
 * Applies the plugin's refinements (api-spec/refinements.json) to loaded definitions: for a
 * definition id, the refinement's properties are merged into the definition's properties, so a
 * field gets e.g. an x-intellij-type naming the reference type the editor uses for it.
 */
internal class RefinementApplier(private val classLoader: ClassLoader) {

  private val refinements: Map<String, SchemaObject> by lazy {
    classLoader.getResourceAsStream(REFINEMENTS_PATH)?.use {
      ObjectMapper().readValue(it, object : TypeReference<Map<String, SchemaObject>>() {})
    } ?: emptyMap()
  }

  fun apply(spec: OpenApiSpec) {
    for ((id, definition) in spec.definitions) {
      refinements[id]?.let { merge(definition, it) }
    }
  }

  /** CRD definitions are refined by their "crdName.version" id. */
  fun crdApply(definitions: List<ModelData.DefinitionInfo>) {
    for (info in definitions) {
      refinements[info.id]?.let { merge(info.definition, it) }
    }
  }

  private fun merge(target: SchemaObject, refinement: SchemaObject) {
    refinement.intellijType?.let { target.intellijType = it }
    refinement.items?.let { items -> target.items?.let { merge(it, items) } ?: run { target.items = items } }
    for ((name, property) in refinement.properties) {
      val existing = target.properties[name]
      if (existing == null) target.properties[name] = property else merge(existing, property)
    }
  }

  companion object {
    const val REFINEMENTS_PATH: String = "api-spec/refinements.json"
  }
}
