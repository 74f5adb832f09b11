package com.selradex

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

/** Changes to the project model behind the Go libraries (module roots, dependencies). */
object GoLibrariesUtil {
  /** Runs [change] as one write action on the project model, unless the project is gone. */
  @JvmStatic
  fun updateProjectModel(project: Project, change: Runnable) {
    if (project.isDisposed) return
    ApplicationManager.getApplication().runWriteAction(change)
  }
}
