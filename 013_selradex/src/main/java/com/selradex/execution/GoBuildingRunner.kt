// Stand-in for the Go plug-in's run configuration framework, beside the GoExecutor it names.
package com.selradex.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.selradex.util.GoExecutor
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.nio.file.Path

/** Builds a Go configuration, then runs the binary; subclasses show the started process. */
abstract class GoBuildingRunner : ProgramRunner<RunnerSettings> {
  open fun getContentToolWindowId(environment: ExecutionEnvironment): String? = null

  open fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings? = null

  /** The stand-in host has no Go build step, so a run is refused. */
  open fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> =
    Promises.rejectedPromise(ExecutionException("The stand-in host cannot build Go run configurations"))

  /** Shows the run of [process], started from [state]. */
  protected abstract fun executeProcess(state: GoRunningState<*>, env: ExecutionEnvironment, process: ProcessHandler): Promise<RunContentDescriptor>

  /** Where a file the run writes goes: [path] on the target, downloaded to [localPath]. */
  class DownloadFromTargetParameter private constructor(val path: String, val localPath: Path) {
    companion object {
      /** The run writes straight to the local [path]. */
      fun forFullPath(path: Path): DownloadFromTargetParameter = DownloadFromTargetParameter(path.toString(), path)

      /** The run writes [fileName] in its working directory (or [targetDirectory]); it is downloaded into [localDirectory]. */
      fun forLanguageRuntime(fileName: String, targetDirectory: String?, localDirectory: Path): DownloadFromTargetParameter =
        DownloadFromTargetParameter(if (targetDirectory != null) "$targetDirectory/$fileName" else fileName, localDirectory.resolve(fileName))
    }
  }

  companion object {
    /** The stand-in host runs everything on the local machine. */
    fun isLocalExecutor(executor: GoExecutor): Boolean = true
  }
}
