package com.selradex.vgo

import com.selradex.util.GoProjectTrustUtil
import com.selradex.vgo.project.VgoModulesRegistry
import com.intellij.openapi.project.Project

object VgoProjectTrustUtil {
  /**
   * Whether the Go modules known for [project] may be out of date: they were restored from the stored workspace model
   * and `go list` may not run to refresh them, since the project is not trusted.
   */
  @JvmStatic
  fun isModuleInfoPotentiallyStale(project: Project): Boolean =
    VgoModulesRegistry.getInstance(project).isRestoredFromEntities && !GoProjectTrustUtil.isGoToolingExecutionAllowed(project)
}
