package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesEntity

/**
 * A reference type that refers to kubernetes Service resources.
 */
internal class ServiceReferenceType(typeName: String, specInfo: SchemaSpecInfo?) :
    KubernetesResourceReferenceType(KubernetesEntity.Service)
