package com.selradex.util

import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.project.Project

/** Go tools (go list, go fix …) run only in projects the user trusts. */
object GoProjectTrustUtil {
  @JvmStatic
  fun isGoToolingExecutionAllowed(project: Project): Boolean = !project.isDisposed && TrustedProjects.isProjectTrusted(project)
}
