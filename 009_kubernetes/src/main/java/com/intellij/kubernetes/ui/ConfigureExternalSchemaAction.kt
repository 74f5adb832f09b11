/*
 * An IDE action, enabled only when a project is open, that asks over the actions RPC for the
 * Kubernetes settings to be shown at the Schemas page. The action silently does nothing without a
 * project id, and the RPC call runs in a coroutine launched from the event's scope.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId
import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

/**
 * Settings link action that reveals the Kubernetes settings → Schemas pane.
 */
class ConfigureExternalSchemaAction : DumbAwareAction() {

  /**
   * The update check only reads the event's project, so it can run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val projectId = project.projectId() ?: return
    e.coroutineScope.launch {
      actionsRpc().scheduleShowSettings(projectId, KubernetesSettingsConfigurableId.Schemas)
    }
  }
}
