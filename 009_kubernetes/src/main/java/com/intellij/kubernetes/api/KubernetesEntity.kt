/*
 * Describes each object kind by its name and the client's model classes. KubernetesApiModel builds
 * the REST path from the lowercased kind plus "s" ("ConfigMap" gives "configmaps"), deserializes
 * the list response with listClass and casts items and watch-event objects to objectClass.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1ConfigMapList
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.openapi.models.V1SecretList
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList

/** A kind of Kubernetes object the API reads: its kind and the client's model classes for it. */
class KubernetesEntity<T : KubernetesObject, L : KubernetesListObject>(
  val kind: String,
  val objectClass: Class<T>,
  val listClass: Class<L>,
) {
  /**
   * Log messages use this, e.g. "Pods" in the read warning.
   */
  override fun toString(): String = kind

  /**
   * Used as part of the watcher map key together with the namespace, compared by identity.
   */
  companion object {
    @JvmField val Pod = KubernetesEntity("Pod", V1Pod::class.java, V1PodList::class.java)
    @JvmField val Service = KubernetesEntity("Service", V1Service::class.java, V1ServiceList::class.java)
    @JvmField val ConfigMap = KubernetesEntity("ConfigMap", V1ConfigMap::class.java, V1ConfigMapList::class.java)
    @JvmField val Secret = KubernetesEntity("Secret", V1Secret::class.java, V1SecretList::class.java)
  }
}
