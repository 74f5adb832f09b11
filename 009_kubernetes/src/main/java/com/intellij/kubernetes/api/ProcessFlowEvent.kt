package com.intellij.kubernetes.api

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler

/** What a started CLI process reports while it runs: ready (its handler), output lines, its end (handlers pick the events they need). */
interface ProcessFlowEvent {
  class OnProcessReady(val processHandle: ProcessHandler) : ProcessFlowEvent

  interface OnProcessOutput : ProcessFlowEvent {
    val processEvent: ProcessEvent

    class OnStdOut(override val processEvent: ProcessEvent) : OnProcessOutput
    class OnStdErr(override val processEvent: ProcessEvent) : OnProcessOutput
  }

  class OnProcessTerminated(val exitCode: Int) : ProcessFlowEvent
}
