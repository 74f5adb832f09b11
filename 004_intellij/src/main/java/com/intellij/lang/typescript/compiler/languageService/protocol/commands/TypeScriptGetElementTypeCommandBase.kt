/*
 * Abstract base for queued element-type commands that may carry update context. The typed args
 * supply the file and project file name. The response body is returned only if it is a JSON
 * object, and each completion is reported to the evaluation statistics collector.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.JsonObject
import com.intellij.lang.javascript.psi.resolve.JSEvaluationStatisticsCollector
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommandWithUpdate
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.openapi.components.service
import com.intellij.util.application

abstract class TypeScriptGetElementTypeCommandBase<T: TypeScriptGetElementTypeRequestArgsBase>(
  command: String,
  val args: T,
  private val updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo?,
) : TypeScriptServiceQueueCommandWithUpdate<T, JsonObject?>(command, args) {
  override fun getUpdateContext(): TypeScriptServiceEvaluationSupport.UpdateContextInfo? {
    return updateContext
  }

  /**
   * A body that is null or is not a JSON object yields null.
   */
  override fun processResult(result: TypeScriptServiceResult): JsonObject? {
    return result.body as? JsonObject
  }

  /**
   * Runs only while statistics collection is enabled. An executed task counts as a received
   * response, and one that was not executed counts as a response got from cache.
   */
  override fun onServiceTaskCompleted(wasExecuted: Boolean) {
    if (JSEvaluationStatisticsCollector.State.isEnabled()) {
      val statisticsCollector = application.service<JSEvaluationStatisticsCollector>()
      if (wasExecuted) {
        statisticsCollector.responseReceived()
      }
      else {
        statisticsCollector.responseGotFromCache()
      }
    }
  }

  abstract fun copyWithForceReturn(): TypeScriptGetElementTypeCommandBase<T>

  override fun getFileNameOrUri(): String? {
    return args.file
  }

  override fun getProjectFileName(): String? {
    return args.projectFileName
  }
}
