package com.intellij.kubernetes.view.navigation

/** What the services view selects to show a resource (or one entry of it). */
sealed interface KubernetesResourceNavigationData {
  val kind: String
  val namespace: String?
  val name: String
}

data class KubernetesNamespacedResourceNavigationData(
  override val kind: String,
  override val namespace: String?,
  override val name: String,
) : KubernetesResourceNavigationData

data class KubernetesNamespacedKeyValueResourceNavigationData(
  override val kind: String,
  override val namespace: String?,
  override val name: String,
  val key: String,
) : KubernetesResourceNavigationData
