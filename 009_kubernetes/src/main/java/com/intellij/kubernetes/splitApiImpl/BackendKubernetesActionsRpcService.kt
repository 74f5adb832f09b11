package com.intellij.kubernetes.splitApiImpl

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId
import com.intellij.kubernetes.splitApi.KubernetesActionsRpc
import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull

class BackendKubernetesActionsRpcService : KubernetesActionsRpc {
  /** An unknown or closed project is ignored; the dialog opens later on the UI thread, not in the RPC call. */
  override suspend fun scheduleShowSettings(projectId: ProjectId, configurableId: KubernetesSettingsConfigurableId) {
    val project = projectId.findProjectOrNull() ?: return
    ApplicationManager.getApplication().invokeLater {
      if (!project.isDisposed) ShowSettingsUtilImpl.showSettingsDialog(project, configurableId.configurableId, null)
    }
  }
}
