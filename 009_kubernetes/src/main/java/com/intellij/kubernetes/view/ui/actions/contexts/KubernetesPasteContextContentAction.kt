package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.config.checkConfiguration
import com.intellij.kubernetes.api.config.contexts
import com.intellij.kubernetes.api.settings.KubernetesConfigFileManager
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ThreeState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves [contextConfigText] to the config file.
 * Checks saved config file and shows dialog to select contexts from that config.
 * The config file will be actually changed (!).
 */
suspend fun selectAndConnectKubernetesContexts(project: Project, contextConfigText: String) =
  KubernetesNotificationManager.getInstance(project).tryAndReportAsync {
    val apiProvider = KubernetesApiProvider.getInstance(project)
    // check and show dialog
    val vFile = saveDocument(contextConfigText, project)
    apiProvider.refreshConfiguration()
    // Validation runs on the file after saving, so the config file is already changed even if the
    // check fails or the dialog is cancelled.
    val config = vFile.checkConfiguration()
    val contexts = config.contexts
    // open dialog on EDT
    val (ok, checkedContexts) = withContext(Dispatchers.EDT) {
      val dialog = ContextsTreeDialog(project, contexts, ThreeState.UNSURE)
      dialog.showAndGet() to dialog.checkedContexts
    }
    // Cancelling the dialog skips connecting but does not undo the save.
    if (ok) {
      connectToClusterIfNeeded(checkedContexts, apiProvider)
    }
  }

private suspend fun saveDocument(text: String, project: Project) : VirtualFile {
  val configManager = KubernetesConfigFileManager.getInstance(project)
  // A null result becomes an IOException so the surrounding tryAndReportAsync reports it.
  return configManager.saveConfigFile(text) ?: throw IOException("Failed to save config file")
}
