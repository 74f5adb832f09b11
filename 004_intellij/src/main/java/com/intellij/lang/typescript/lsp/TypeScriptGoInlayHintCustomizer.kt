/*
 * Remembers the inlay hint preferences seen on the previous inlay hint request and, when the
 * current ones differ, schedules a restart of the TypeScript services for the project. The
 * volatile field currentPrefs is the only state kept between calls. The method always answers
 * true, so the server is asked for hints on every request.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.compiler.InlayHintsPreferences
import com.intellij.lang.typescript.compiler.TypeScriptServiceRestarter
import com.intellij.lang.typescript.editing.getInlayHintsPreferences
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspInlayHintSupport

class TypeScriptGoInlayHintCustomizer(
  private val project: Project,
) : LspInlayHintSupport() {
  /**
   * Volatile so that a value written on one calling thread is seen on the next call; it stays null
   * until the first request.
   */
  @Volatile
  var currentPrefs: InlayHintsPreferences? = null

  // Restarts the services when inlay hint settings change, so the server picks up the new configuration
  override fun shouldAskServerForInlayHints(file: VirtualFile): Boolean {
    val curr = currentPrefs
    val new = getInlayHintsPreferences()
    // On the first call curr is null, so that call only records the preferences. A restart happens
    // only when a previously seen value is not equal to the new one.
    if (curr != null && curr != new) {
      val application = ApplicationManager.getApplication()
      // Deferred with invokeLater instead of run inline inside the hint request.
      application.invokeLater { TypeScriptServiceRestarter.restartServices(project) }
    }
    // Stored whether or not a restart was scheduled, so a single settings change triggers one
    // restart rather than one per request.
    currentPrefs = new
    return true
  }
}
