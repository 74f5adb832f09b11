package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Group, version and kind of a Kubernetes resource, as in the x-kubernetes-group-version-kind
 * extension of an OpenAPI definition.
 */
data class GroupVersionKind(
  @JsonProperty("group") val group: String = "",
  @JsonProperty("version") val version: String = "",
  @JsonProperty("kind") val kind: String = "",
)

enum class FieldType {
  @JsonProperty("string") STRING,
  @JsonProperty("integer") INTEGER,
  @JsonProperty("number") NUMBER,
  @JsonProperty("boolean") BOOLEAN,
  @JsonProperty("object") OBJECT,
  @JsonProperty("array") ARRAY,
  @JsonEnumDefaultValue UNKNOWN,
}

/**
 * An OpenAPI (v2 definitions, v3 CRD schemas) schema object with the Kubernetes extensions, plus
 * x-intellij-type: the simple name of the meta type class in com.intellij.kubernetes.model that
 * the model builder uses for the value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SchemaObject {
  var type: FieldType? = null
  var format: String? = null
  var description: String? = null
  var properties: MutableMap<String, SchemaObject> = LinkedHashMap()
  var items: SchemaObject? = null
  @JsonProperty("\$ref")
  var ref: String? = null
  var required: List<String> = emptyList()
  @JsonProperty("enum")
  var enumValues: List<Any?>? = null
  @JsonProperty("x-kubernetes-group-version-kind")
  var groupVersionKinds: MutableList<GroupVersionKind> = mutableListOf()
  @JsonProperty("x-kubernetes-preserve-unknown-fields")
  var preserveUnknownFields: Boolean? = null
  @JsonProperty("x-kubernetes-int-or-string")
  var intOrString: Boolean? = null
  @JsonProperty("x-intellij-type")
  var intellijType: String? = null

  /** A map's value schema; `true` or `false` (any value, no values) leave it null. */
  var additionalProperties: SchemaObject? = null

  @JsonSetter("additionalProperties")
  fun setAdditionalPropertiesNode(node: JsonNode?) {
    additionalProperties = if (node != null && node.isObject) ObjectMapper().treeToValue(node, SchemaObject::class.java) else null
  }

  fun associateWith(gvk: GroupVersionKind) {
    if (gvk !in groupVersionKinds) groupVersionKinds += gvk
  }

  /** The definition id a $ref points to: "#/definitions/io.k8s.api.core.v1.Pod" gives "io.k8s.api.core.v1.Pod". */
  val refId: String?
    get() = ref?.substringAfterLast('/')

  /** Kubernetes marks deprecated fields in their description. */
  val isDeprecated: Boolean
    get() = description?.trimStart()?.startsWith("Deprecated", ignoreCase = true) == true
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Info {
  var title: String? = null
  var version: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Endpoint {
  var get: Operation? = null
  var put: Operation? = null
  var post: Operation? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Operation {
  var parameters: List<Parameter>? = null
  var responses: Map<String, Response> = emptyMap()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Parameter {
  var name: String? = null
  var schema: SchemaObject? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class Response {
  var schema: SchemaObject? = null
}
