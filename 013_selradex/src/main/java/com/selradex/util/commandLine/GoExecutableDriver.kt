package com.selradex.util.commandLine

import com.intellij.openapi.diagnostic.logger
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

@ApiStatus.Experimental
interface GoExecutableDriver {

  /**
   * Runs a Go executable with the specified arguments in a configured environment.
   *
   * @param executable the name of the Go executable to run (e.g. `go`)
   * @param args the arguments to pass to the Go executable
   * @param workingDirectory the working directory to run the executable in
   * @param env environment variables to set for the duration of the Go executable execution
   */
  suspend fun runExecutable(
    executable: String,
    args: List<String>,
    workingDirectory: Path,
    env: Map<String, String> = emptyMap(),
  ): GoCommandResult

  /**
   * Resolves the executable by the bare name "go", so which binary runs depends on the environment
   * of the target machine.
   */
  suspend fun runGo(args: List<String>, workingDirectory: Path, env: Map<String, String> = emptyMap()): GoCommandResult =
    runExecutable("go", args, workingDirectory, env)
}

/**
 * Shared by every driver in this package, so log entries from all of them appear under this
 * interface's category.
 */
internal val LOG = logger<GoExecutableDriver>()
