package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.selradex.util.GoExecutor

/**
 * Hands the process handler of the run to [patcher] as soon as the process starts, so the caller can keep it
 * (for example to stop the process later).
 */
internal fun GoExecutor.withProcessHandlerPatcher(patcher: (ProcessHandler) -> Unit): GoExecutor =
  withProcessListener(object : ProcessListener {
    override fun startNotified(event: ProcessEvent) {
      patcher(event.processHandler)
    }
  })
