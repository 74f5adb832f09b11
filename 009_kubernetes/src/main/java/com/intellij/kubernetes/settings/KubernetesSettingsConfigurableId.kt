package com.intellij.kubernetes.settings

/** A Kubernetes settings page the front end may ask the back end to show, by its configurable id. */
enum class KubernetesSettingsConfigurableId(val configurableId: String) {
  Schemas(KUBERNETES_SCHEMAS_CONFIGURABLE_ID),
}
