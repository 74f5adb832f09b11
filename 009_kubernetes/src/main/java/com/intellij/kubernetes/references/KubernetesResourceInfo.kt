/*
 * Identifies a Kubernetes resource by kind, name and optional namespace. It also builds a
 * service-view navigation target lazily and provides a display name.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.view.navigation.KubernetesNamespacedResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class KubernetesResourceInfo(
  val kind: String,
  val name: String,
  val namespace: String? = null
) {

  val serviceViewNavigationData: KubernetesResourceNavigationData by lazy {
    KubernetesNamespacedResourceNavigationData(kind, namespace,  name)
  }

  /**
   * For example, name web with namespace prod gives "web @ prod", while no namespace gives just
   * "web".
   */
  val fullName: String
    get() = if (namespace != null) "$name @ $namespace" else name 
}
