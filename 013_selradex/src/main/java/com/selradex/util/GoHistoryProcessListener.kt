package com.selradex.util

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps what a process printed: the stdout and stderr texts in the order they came, and the exit code.
 */
open class GoHistoryProcessListener : ProcessListener {
  private val myStdout = CopyOnWriteArrayList<String>()
  private val myStderr = CopyOnWriteArrayList<String>()
  private val myOutput = CopyOnWriteArrayList<Pair<String, Key<*>>>()

  val stdout: List<String>
    get() = myStdout.toList()

  val stderr: List<String>
    get() = myStderr.toList()

  @Volatile
  var exitCode: Int? = null
    private set

  /** Whether the run's output is worth showing, given how it ended. */
  open fun shouldShowOutput(finishedSuccessfully: Boolean): Boolean = true

  /** Whether the run succeeded, given whether it exited with 0. */
  open fun isSuccess(zeroExitCode: Boolean): Boolean = zeroExitCode

  /** Hands everything the process printed, in order, to [processHandler] (e.g. to show it in a console afterwards). */
  fun apply(processHandler: ProcessHandler) {
    for ((text, type) in myOutput) processHandler.notifyTextAvailable(text, type)
  }

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val text = event.text ?: return
    myOutput.add(text to outputType)
    when {
      ProcessOutputType.isStdout(outputType) -> myStdout.add(text)
      ProcessOutputType.isStderr(outputType) -> myStderr.add(text)
    }
  }

  override fun processTerminated(event: ProcessEvent) {
    exitCode = event.exitCode
  }
}
