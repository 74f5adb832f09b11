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
import com.selradex.util.GoHistoryProcessListener
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.nio.file.Path
import java.util.function.Supplier

/** Builds a Go configuration, then runs the binary; subclasses show the started process. */
abstract class GoBuildingRunner : ProgramRunner<RunnerSettings> {
  open fun getContentToolWindowId(environment: ExecutionEnvironment): String? = null

  open fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings? = null

  /** The stand-in host has no Go build step, so a run is refused. */
  open fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> =
    Promises.rejectedPromise(ExecutionException("The stand-in host cannot build Go run configurations"))

  /** Shows the run of [process], started from [state]; the stand-in host has no run tabs to show it in. */
  protected open fun executeProcess(state: GoRunningState<*>, env: ExecutionEnvironment, process: ProcessHandler): Promise<RunContentDescriptor> =
    Promises.rejectedPromise(ExecutionException("The stand-in host cannot show Go runs"))

  /** What starts the built binary once the build of [state] ended with [compilationExitCode]. */
  protected open fun createStarter(state: GoRunningState<*>, historyProcessListener: GoHistoryProcessListener,
                                   outputFilePath: Supplier<String?>, compilationExitCode: Int): GoStarter =
    GoStarter(outputFilePath, historyProcessListener, compilationExitCode)

  /** Starts the binary at [outputFilePath] after a build; first it may patch the building state. */
  open class GoStarter(protected val outputFilePath: Supplier<String?>, protected val historyProcessListener: GoHistoryProcessListener,
                       protected val compilationExitCode: Int) {
    /** Adds what the run needs to [state] before the build starts. */
    protected open fun patchBuildingState(state: GoRunningState<*>) {
      state.addProcessListener(historyProcessListener)
    }
  }

  /** Starts the built binary under the dlv debugger (not on the stand-in host's machines). */
  open class GoDebugStarter(outputFilePath: Supplier<String?>, historyProcessListener: GoHistoryProcessListener, compilationExitCode: Int) :
    GoStarter(outputFilePath, historyProcessListener, compilationExitCode)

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
