/*
 * A map reference type whose values are read through SecretDataAdapter.
 */
package com.intellij.kubernetes.model

import io.kubernetes.client.openapi.models.V1Secret

class SecretReferenceType(typeName: String, specInfo: SchemaSpecInfo?) : MapResourceReferenceType<V1Secret>(SecretDataAdapter)
