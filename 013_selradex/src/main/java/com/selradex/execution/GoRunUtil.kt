package com.selradex.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.project.Project
import com.selradex.log.GoEnvSanitizer

/** Helpers of running Go commands. */
object GoRunUtil {
  /** Prints the Go variables (GO…, CGO_…) of [environment] to [handler] as system lines, secrets hidden. */
  @JvmStatic
  fun printGoEnvVariables(project: Project?, environment: Map<String, String>, handler: ProcessHandler) {
    for ((name, value) in environment.toSortedMap()) {
      if (!name.startsWith("GO") && !name.startsWith("CGO_")) continue
      handler.notifyTextAvailable("$name=${GoEnvSanitizer.sanitize(name, value)} #gosetup\n", ProcessOutputType.SYSTEM)
    }
  }
}
