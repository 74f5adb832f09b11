package com.selradex.actions.tool

import com.selradex.util.GoExecutor
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile

/**
 * Runs `gofmt` on the given files and stores the first non-successful execution result in [executionResultRef].
 */
internal suspend fun runGoFmtCheck(
  fmtFileAction: GoFmtFileAction,
  dirFiles: List<VirtualFile>,
  module: Module,
  check: GoFmtCheckinFactory.GoFmtCommitCheck,
  executionResultRef: Ref<GoExecutor.ExecutionResult>,
): Boolean {
  // gofmt rewrites files, so the run is wrapped in a write-intent read action.
  return writeIntentReadAction {
    fmtFileAction.doSomething(
      dirFiles,
      module,
      check.project,
      "Go fmt",
      false,
    ) {
      // Only the first failure is kept; the ref is left untouched when every run succeeds.
      if (it.status != GoExecutor.ExecutionResult.Status.SUCCEEDED && executionResultRef.isNull) {
        executionResultRef.set(it)
      }
    }
  }
}
