/*
 * Action that opens the Settings dialog on the configurable with id
 * kubernetes.cluster.configurable.id. It is visible and enabled only while kubectl debug support
 * is enabled.
 */
package com.intellij.kubernetes.debug.recents

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.kubernetes.debug.isKubectlDebugSupportEnabled
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class KubectlOpenRecentDebugsSettingsAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = isKubectlDebugSupportEnabled()
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without a project in the event the action does nothing.
    val project = e.project ?: return
    // The localized group text is passed as the dialog's search filter.
    ShowSettingsUtilImpl.showSettingsDialog(project, "kubernetes.cluster.configurable.id",
                                            KubernetesBundle.message("group.Kubernetes.EphemeralDebugContainer.text"));
  }
}
