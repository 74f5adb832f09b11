/*
 * Debounces requests to refresh editor notifications for the project's open YAML files.
 * scheduleUpdates pushes a signal into a shared flow, and a collector started in the service's
 * scope waits one second per signal. collectLatest cancels a pending wait when a newer signal
 * arrives. After the wait, the open files are read on the EDT, filtered to valid YAML files under
 * a read action, then refreshed on the EDT.
 */
package com.intellij.kubernetes.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorNotifications
import org.jetbrains.yaml.YAMLFileType
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects requests to update the editor notifications of all open YAML editors with a timeout.
 */
@Service(Service.Level.PROJECT)
internal class KustomizeYamlPanelUpdater(private val project: Project, coroutineScope: CoroutineScope) {

  /**
   * With one extra slot and DROP_OLDEST, tryEmit never suspends or fails, so a burst of calls
   * collapses into the latest signal.
   */
  private val updateRequests = MutableSharedFlow<Unit>(
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  init {
    // UNDISPATCHED subscribes during init; the flow has no replay, so signals emitted before a
    // subscriber existed would be lost.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      updateRequests.collectLatest {
        // debounce: a newer request cancels this one while it is still waiting
        delay(1000.milliseconds)
        try {
          updateOpenYamlNotifications()
        }
        catch (e: CancellationException) {
          throw e // don't log cancellation
        }
        catch (e: Exception) {
          Logger.getInstance(KustomizeYamlPanelUpdater::class.java).error("Failed to update YAML notifications", e)
        }
      }
    }
  }

  fun scheduleUpdates() {
    val application = ApplicationManager.getApplication()
    // In unit-test and headless mode no signal is emitted, so the refresh never runs there.
    if (application.isUnitTestMode || application.isHeadlessEnvironment) {
      return
    }

    updateRequests.tryEmit(Unit)
  }

  internal suspend fun updateOpenYamlNotifications() {
    val openFiles = withContext(Dispatchers.EDT) {
      FileEditorManager.getInstance(project).openFiles
    }
    val yamlFiles = readAction {
      openFiles.filter { file -> file.isValid && FileTypeManager.getInstance().isFileOfType(file, YAMLFileType.YML) }
    }
    withContext(Dispatchers.EDT) {
      // The open files are read again and matched against the filtered list, so files closed
      // during the read action are skipped.
      FileEditorManager.getInstance(project).openFiles.forEach { openFile ->
        if (yamlFiles.contains(openFile)) {
          EditorNotifications.getInstance(project).updateNotifications(openFile)
        }
      }
    }
  }
}
