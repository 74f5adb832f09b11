package com.intellij.kubernetes.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** Which Kubernetes regions the editor folds when a file opens. */
@Service(Service.Level.APP)
class KubernetesFoldingSettings {
  @JvmField
  var COLLAPSE_ENV_VARS: Boolean = false

  @JvmField
  var COLLAPSE_EXEC_ACTIONS: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesFoldingSettings = service()
  }
}
