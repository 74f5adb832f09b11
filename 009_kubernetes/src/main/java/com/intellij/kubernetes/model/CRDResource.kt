package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.intellij.kubernetes.model.openapi.SchemaObject

/**
 * A document of a CRD file as far as the model reads it: a CustomResourceDefinition (v1 or
 * v1beta1) or a List of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CRDResource {
  var apiVersion: String? = null
  var kind: String? = null
  var metadata: CRDMetadata? = null
  var spec: CRDSpec? = null
  var items: List<CRDResource> = emptyList()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class CRDMetadata {
  var name: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class CRDSpec {
  var group: String? = null
  var names: CRDNames? = null
  var versions: List<CustomResourceDefinitionVersion>? = null
  /** The single version of v1beta1 CRDs. */
  var version: String? = null
  /** The schema shared by all versions of v1beta1 CRDs. */
  var validation: CRDValidation? = null
  var preserveUnknownFields: Boolean? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class CRDNames {
  var kind: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class CRDValidation {
  var openAPIV3Schema: SchemaObject? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class CustomResourceDefinitionVersion(var name: String? = null) {
  var schema: CRDValidation? = null
}
