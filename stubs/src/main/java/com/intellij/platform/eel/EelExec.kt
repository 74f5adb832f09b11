// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel

import com.intellij.platform.eel.path.EelPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/** A process could not be started. */
class ExecuteProcessException(val errno: Int, override val message: String) : Exception(message)

/** Starts local processes. */
object EelExecApi {
  /** What to start: an executable (resolved through PATH), its arguments, folder and extra environment. */
  class ExecuteProcessBuilder internal constructor(private val exe: String) {
    private var args: List<String> = emptyList()
    private var workingDirectory: EelPath? = null
    private var env: Map<String, String> = emptyMap()
    private var scope: CoroutineScope? = null

    fun args(args: List<String>): ExecuteProcessBuilder = apply { this.args = args }
    fun workingDirectory(dir: EelPath?): ExecuteProcessBuilder = apply { workingDirectory = dir }
    fun env(env: Map<String, String>): ExecuteProcessBuilder = apply { this.env = env }
    /** The process is killed when [scope] ends or is cancelled. */
    fun scope(scope: CoroutineScope): ExecuteProcessBuilder = apply { this.scope = scope }

    /** Starts the process; throws [ExecuteProcessException] when it cannot start. */
    suspend fun eelIt(): EelProcess = withContext(Dispatchers.IO) {
      val builder = ProcessBuilder(listOf(exe) + args)
      workingDirectory?.let { builder.directory(File(it.toString())) }
      builder.environment().putAll(env)
      val process = try { builder.start() } catch (e: IOException) { throw ExecuteProcessException(-1, e.message ?: "cannot start $exe") }
      scope?.coroutineContext?.get(Job)?.invokeOnCompletion { if (process.isAlive) process.destroyForcibly() }
      EelProcess(process)
    }
  }
}

/** A started process. */
class EelProcess internal constructor(val process: Process)

fun EelExecApi.spawnProcess(exe: String): EelExecApi.ExecuteProcessBuilder = EelExecApi.ExecuteProcessBuilder(exe)
