package com.selradex.actions.tool

import com.selradex.util.GoExecutor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory

/** Checks the committed Go files with `go fmt` when [GoVcsConfiguration.GO_FMT] is on. */
class GoFmtCheckinFactory : CheckinHandlerFactory() {
  override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler = GoFmtCommitCheck(panel)

  class GoFmtCommitCheck(private val panel: CheckinProjectPanel) : CheckinHandler() {
    val project: Project get() = panel.project

    /** Runs `go fmt` on the committed Go files, module by module; the first failed run, or null when all pass. */
    suspend fun runCheck(): GoExecutor.ExecutionResult? {
      if (!GoVcsConfiguration.getInstance(project).GO_FMT) return null
      val resultRef = Ref<GoExecutor.ExecutionResult>()
      val goFiles = panel.virtualFiles.filter { it.extension == "go" }
      for ((module, files) in goFiles.groupBy { ModuleUtilCore.findModuleForFile(it, project) }) {
        if (module == null) continue
        runGoFmtCheck(GoFmtFileAction(), files, module, this, resultRef)
        if (!resultRef.isNull) break
      }
      return resultRef.get()
    }
  }
}
