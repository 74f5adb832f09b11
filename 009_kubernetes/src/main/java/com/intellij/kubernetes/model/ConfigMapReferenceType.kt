/*
 * A map resource reference type for V1ConfigMap objects, built on ConfigMapDataAdapter.
 */
package com.intellij.kubernetes.model

import io.kubernetes.client.openapi.models.V1ConfigMap

internal class ConfigMapReferenceType(
  typeName: String,
  specInfo: SchemaSpecInfo? = null
) : MapResourceReferenceType<V1ConfigMap>(
  ConfigMapDataAdapter,
)
