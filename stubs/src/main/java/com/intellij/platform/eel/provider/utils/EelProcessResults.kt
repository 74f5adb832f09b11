// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.provider.utils

import com.intellij.platform.eel.EelProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible

/** What a finished process printed and its exit code. */
class EelProcessExecutionResult(val exitCode: Int, val stdout: ByteArray, val stderr: ByteArray)

/** Waits for the process to end, reading its output; cancelling the wait kills the process. */
suspend fun EelProcess.awaitProcessResult(): EelProcessExecutionResult = coroutineScope {
  try {
    val out = async(Dispatchers.IO) { process.inputStream.readBytes() }
    val err = async(Dispatchers.IO) { process.errorStream.readBytes() }
    val exitCode = runInterruptible(Dispatchers.IO) { process.waitFor() }
    EelProcessExecutionResult(exitCode, out.await(), err.await())
  }
  finally {
    if (process.isAlive) process.destroyForcibly()
  }
}
