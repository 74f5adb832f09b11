/*
 * Action that installs kubectl for the current project and, once installation finishes, refreshes
 * the Kubernetes API configuration.
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class InstallKubectlAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Only the presence of a project is checked, so actionPerformed can assume a non-null project.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // When the action is invoked from a notification, that notification is expired first.
    val notification = Notification.KEY.getData(e.dataContext)
    notification?.expire()

    val project = e.project!!
    installKubectl(project) {
      KubernetesApiProvider.getInstance(e.project!!).refreshConfigurationAsync()
    }
  }
}
