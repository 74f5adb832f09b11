/*
 * Reports the vendor directory collector to the platform's activity tracking: it counts as busy
 * until recalculation completes, and awaiting configuration suspends until recalculation finishes.
 */
package com.selradex.vendor

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.observation.ActivityTracker

class GoVendorDirectoriesCollectorActivityTracker : ActivityTracker {

  override suspend fun isInProgress(project: Project): Boolean {
    return !GoVendorDirectoriesCollector.getInstance(project).isRecalculationComplete
  }

  override suspend fun awaitConfiguration(project: Project) {
    GoVendorDirectoriesCollector.getInstance(project).awaitRecalculation()
  }

  override val presentableName: String = "Go vendor directories re-calculation"
}
