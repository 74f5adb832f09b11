// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.backend.observation

import com.intellij.openapi.project.Project

/** Tells whether a kind of project configuration is still running, and waits for it. */
interface ActivityTracker {
  val presentableName: String

  suspend fun isInProgress(project: Project): Boolean

  suspend fun awaitConfiguration(project: Project)
}
