/*
 * Runs Go tools and other executables through the platform's eel process API for one environment
 * descriptor, bounded by a per-driver timeout of 120 seconds unless one is given. Each run logs
 * its command line and duration and returns the exit code with decoded output. Timeouts and start
 * failures become GoCommandException, while other cancellation passes through.
 */
package com.selradex.util.commandLine

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.ExecuteProcessException
import com.intellij.platform.eel.provider.asEelPath
import com.intellij.platform.eel.provider.toEelApi
import com.intellij.platform.eel.provider.utils.awaitProcessResult
import com.intellij.platform.eel.spawnProcess
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue

@ApiStatus.Experimental
class GoExecutableEelDriver(
  private val eelDescriptor: EelDescriptor,
  private val timeout: Duration = GO_DEFAULT_COMMAND_TIMEOUT,
) : GoExecutableDriver, GoToolchainRunner {

  /** Runs `go` [args] in [workingDirectory] with no extra environment. */
  override suspend fun runGo(args: List<String>, workingDirectory: Path): GoCommandResult =
    runGo(args, workingDirectory, emptyMap())

  override suspend fun runExecutable(
    executable: String,
    args: List<String>,
    workingDirectory: Path,
    env: Map<String, String>,
  ): GoCommandResult {
    // Used only in log and error messages; the process receives executable and args separately, so
    // spaces inside arguments are never re-split.
    val commandLine = (listOf(executable) + args).joinToString(" ")
    return try {
      val timedResult = measureTimedValue {
        withTimeout(timeout) {
          // Supplies the scope the spawned process is bound to, so a timeout or outer cancellation
          // cancels the process along with the wait.
          coroutineScope {
            eelDescriptor.toEelApi()
              .exec.spawnProcess(executable)
              .args(args)
              .workingDirectory(workingDirectory.asEelPath(eelDescriptor))
              .env(env)
              .scope(this)
              .eelIt()
              .awaitProcessResult()
          }
        }
      }
      val (processResult, duration) = timedResult
      LOG.info("Completed: `$commandLine`, exitCode=${processResult.exitCode}, duration=$duration")

      GoCommandResult(
        exitCode = processResult.exitCode,
        stdout = processResult.stdout.decodeToString(),
        stderr = processResult.stderr.decodeToString(),
      )
    }
    catch (e: TimeoutCancellationException) {
      // Must stay before the CancellationException branch, because TimeoutCancellationException
      // extends it and would otherwise be rethrown as plain cancellation.
      val message = "'$commandLine' timed out after $timeout in $workingDirectory"
      wrapException(message, e)
    }
    catch (e: ExecuteProcessException) {
      val message = "Failed to start '$commandLine' in $workingDirectory"
      wrapException(message, e)
    }
    catch (e: CancellationException) {
      LOG.info("Cancelled '$commandLine' in $workingDirectory")
      // Rethrown unchanged so the caller's cancellation still propagates.
      throw e
    }
  }

  /**
   * Returning Nothing lets each catch branch stand as the value of the try expression.
   */
  private fun wrapException(message: String, cause: Throwable): Nothing {
    LOG.warn(message, cause)
    throw GoCommandException(message, cause)
  }

  companion object {
    private val GO_DEFAULT_COMMAND_TIMEOUT: Duration = 120.seconds
  }
}
