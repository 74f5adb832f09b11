/*
 * Checks whether any Go module of the project has a go.mod under one of its content roots and,
 * when none does, shows a warning notification. trackModFiles may run repeatedly; dispose stops
 * later runs and expires the warning.
 */
package com.selradex.vgo

import com.selradex.log.logger
import com.selradex.sdk.GoSdkUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

/** Tells the user once when Go modules integration is on but no Go module of the project has a go.mod. */
class VgoModFileIsAbsentNotificationManager(private val project: Project) : Disposable {
  /**
   * Volatile so that a dispose on one thread is seen by a later trackModFiles call on another.
   */
  @Volatile
  private var disposed = false
  private var notification: Notification? = null

  fun trackModFiles() {
    if (disposed || project.isDisposed) return
    val hasGoMod = GoSdkUtil.getGoModules(project).any { module ->
      ProjectUtil.getRootManager(module).contentRoots.any { VgoFileVisitor.findFiles(project, listOf(VgoUtil.GO_MOD), it).isNotEmpty() }
    }
    LOG.debug("go.mod found: ", hasGoMod)
    // The stored notification is never reset to null, so at most one warning appears per manager,
    // even if go.mod files later come and go.
    if (!hasGoMod && notification == null) {
      notification = Notification("Go", "Go modules integration is enabled, but the project has no go.mod file", NotificationType.WARNING)
        .also { it.notify(project) }
    }
  }

  override fun dispose() {
    disposed = true
    // Removes a shown warning; when none was shown this does nothing.
    notification?.expire()
  }

  private companion object {
    val LOG = logger("#go-project-model", VgoModFileIsAbsentNotificationManager::class.java)
  }
}
