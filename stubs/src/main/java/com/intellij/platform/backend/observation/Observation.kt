// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.backend.observation

import com.intellij.openapi.project.Project

/** A kind of background configuration activity. */
interface ActivityKey {
  val presentableName: String
}

object TrackingUtil {
  /** Runs [action] as an activity of [key]; the stand-in host does not wait for activities. */
  @JvmStatic
  fun trackActivity(project: Project, key: ActivityKey, action: Runnable) {
    action.run()
  }
}
