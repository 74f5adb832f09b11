package com.selradex.vgo.mod.codeInsight.modernizer

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Opens the Go 1.26 features page in an editor tab. */
interface Go126FeaturesTabOpener {
  /** Whether the tab can be shown here (it needs the embedded browser). */
  fun isAvailable(): Boolean

  /** Opens the tab; it appears asynchronously. */
  fun open(project: Project)

  companion object {
    /** Opens the tab when it can be shown; false when it cannot, so the caller can fall back. */
    suspend fun openTab(project: Project): Boolean {
      val opener = service<Go126FeaturesTabOpener>()
      if (!opener.isAvailable()) return false
      opener.open(project)
      return true
    }
  }
}
