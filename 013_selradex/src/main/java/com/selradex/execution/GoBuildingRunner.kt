// Stand-in for the Go plug-in's run configuration framework, beside the GoExecutor it names.
package com.selradex.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.RunContentBuilder
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.selradex.analysis.cache.GoOverlayFile
import com.selradex.dlv.replay.DlvRecordAndDebugExecutor
import com.selradex.execution.extension.GoRunConfigurationExtension
import com.selradex.execution.extension.OverlayReplacement
import com.selradex.execution.testing.GoTestRunConfiguration
import com.selradex.i18n.GoBundle
import com.selradex.util.GoExecutor
import com.selradex.util.GoHistoryProcessListener
import kotlinx.serialization.json.Json
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Supplier

/** Builds a Go configuration, then runs the binary: buildable Go configurations run with Run; subclasses take other executors. */
open class GoBuildingRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String = "GoBuildingRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    executorId == "Run" && profile is GoBuildingRunConfiguration && profile.isBuildable

  override fun getContentToolWindowId(environment: ExecutionEnvironment): String? = null

  open fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings? = null

  /**
   * Builds the state's package with `go build -o <temporary binary>`, with the overlays and executor patches of the
   * run configuration extensions enabled for this runner, then starts the binary through [createStarter] with the
   * extensions' command line patches and shows it through [executeProcess]; a test configuration runs `go test` instead.
   */
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    val buildingState = state as? GoBuildingRunningState
                        ?: return Promises.rejectedPromise(ExecutionException(GoBundle.message("go.execution.not.buildable")))
    val configuration = buildingState.configuration
    val runnerSettings = createConfigurationData { configuration }
    val extensions = GoRunConfigurationExtension.EP_NAME.extensionList.filter {
      it.isApplicableFor(configuration) && it.isEnabledFor(configuration, runnerSettings)
    }
    if (configuration is GoTestRunConfiguration) return runTests(environment, buildingState, runnerSettings, extensions)
    val buildDirectory = Files.createTempDirectory("go-build")
    val binary = buildDirectory.resolve("go_build_" + configuration.name.replace(Regex("[^\\w.-]"), "_"))
    val executor = GoExecutor.`in`(environment.project, null)
      .withPresentableName("go build")
      .withWorkDirectory(buildingState.packageDirectory.toString())
      .withParameters("build", "-o", binary.toString())
    val overlays = extensions.flatMap { it.contributeOverlayReplacements(configuration, runnerSettings, buildingState, buildDirectory.resolve("overlay")) }
    if (overlays.isNotEmpty()) executor.withParameters("-overlay", writeOverlay(buildDirectory, overlays).toString())
    extensions.forEach { it.patchExecutor(configuration, runnerSettings, executor, runnerId, buildingState, GoRunningState.CommandLineType.BUILD) }
    executor.withParameters(".")

    val promise = AsyncPromise<RunContentDescriptor>()
    val history = GoHistoryProcessListener()
    executor.createTask(true, false, null, history, null) { result ->
      try {
        val commandLine = TargetedCommandLineBuilder(LocalTargetEnvironmentRequest())
        commandLine.setWorkingDirectory(buildingState.packageDirectory.toString())
        extensions.forEach { it.patchCommandLine(configuration, runnerSettings, commandLine, runnerId, buildingState, GoRunningState.CommandLineType.RUN) }
        val starter = createStarter(buildingState, history, { binary.toString() },
                                    if (result.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) 0 else history.exitCode ?: -1)
        val process = starter.start(buildingState, environment, commandLine)
        process.addProcessListener(object : ProcessListener {
          override fun processTerminated(event: ProcessEvent) {
            buildDirectory.toFile().deleteRecursively()
          }
        })
        executeProcess(buildingState, environment, process).onSuccess { promise.setResult(it) }.onError { promise.setError(it) }
      }
      catch (e: ExecutionException) {
        buildDirectory.toFile().deleteRecursively()
        promise.setError(e)
      }
    }?.queue()
    return promise
  }

  /** Runs `go test` of the state's package with the [extensions]' RUN executor patches and shows it through [executeProcess]. */
  private fun runTests(environment: ExecutionEnvironment, state: GoBuildingRunningState, runnerSettings: RunnerSettings?,
                       extensions: List<GoRunConfigurationExtension>): Promise<RunContentDescriptor> {
    val executor = GoExecutor.`in`(environment.project, null).withPresentableName("go test")
      .withWorkDirectory(state.packageDirectory.toString()).withParameters("test")
    extensions.forEach { it.patchExecutor(state.configuration, runnerSettings, executor, runnerId, state, GoRunningState.CommandLineType.RUN) }
    val request = LocalTargetEnvironmentRequest()
    val commandLine = executor.withParameters(".").createCommandLine(request).build()
    val target = LocalTargetEnvironment(request)
    val process = OSProcessHandler(target.createProcess(commandLine, EmptyProgressIndicator()), commandLine.getCommandPresentation(target))
    return executeProcess(state, environment, process)
  }

  /** Shows the run of [process], started from [state], in a run tab; the state's listeners and console join it first. */
  protected open fun executeProcess(state: GoRunningState<*>, env: ExecutionEnvironment, process: ProcessHandler): Promise<RunContentDescriptor> {
    val result = state.execute(env.executor, this, process)
    val profile = env.runProfile
    return Promises.resolvedPromise(RunContentBuilder(result, env).showRunContent(env.contentToReuse, profile.name, profile.icon, profile))
  }

  /** What starts the built binary once the build of [state] ended with [compilationExitCode]. */
  protected open fun createStarter(state: GoRunningState<*>, historyProcessListener: GoHistoryProcessListener,
                                   outputFilePath: Supplier<String?>, compilationExitCode: Int): GoStarter =
    GoStarter(outputFilePath, historyProcessListener, compilationExitCode)

  /** Starts the binary at [outputFilePath] after a build that [historyProcessListener] heard; first it may patch the state. */
  open class GoStarter(protected val outputFilePath: Supplier<String?>, protected val historyProcessListener: GoHistoryProcessListener,
                       protected val compilationExitCode: Int) {
    /** Adds what the run needs to [state] before the binary starts. */
    protected open fun patchBuildingState(state: GoRunningState<*>) {
    }

    /** Makes [commandLine] run [binary]. */
    protected open fun patchCommandLine(commandLine: TargetedCommandLineBuilder, binary: String, environment: ExecutionEnvironment) {
      commandLine.setExePath(binary)
    }

    /** Starts the built binary with [commandLine]'s directory and environment; refused when the build failed. */
    fun start(state: GoRunningState<*>, environment: ExecutionEnvironment, commandLine: TargetedCommandLineBuilder): ProcessHandler {
      val binary = outputFilePath.get()
      if (compilationExitCode != 0 || binary == null) {
        throw ExecutionException(GoBundle.message("go.execution.build.failed", historyProcessListener.stderr.joinToString("")))
      }
      patchBuildingState(state)
      patchCommandLine(commandLine, binary, environment)
      val targetedCommandLine = commandLine.build()
      val target = LocalTargetEnvironment(LocalTargetEnvironmentRequest())
      val process = target.createProcess(targetedCommandLine, EmptyProgressIndicator())
      return OSProcessHandler(process, targetedCommandLine.getCommandPresentation(target))
    }
  }

  /**
   * Starts the built binary under the `dlv` debugger on PATH, headless and running on (the stand-in host has no debugger
   * window); for the record-and-debug executor dlv records the run with rr.
   */
  open class GoDebugStarter(outputFilePath: Supplier<String?>, historyProcessListener: GoHistoryProcessListener, compilationExitCode: Int) :
    GoStarter(outputFilePath, historyProcessListener, compilationExitCode) {
    override fun patchCommandLine(commandLine: TargetedCommandLineBuilder, binary: String, environment: ExecutionEnvironment) {
      commandLine.setExePath("dlv")
      val backend = if (environment.executor.id == DlvRecordAndDebugExecutor.ID) listOf("--backend=rr") else emptyList()
      commandLine.addParameters(listOf("--listen=localhost:0", "--headless=true", "--api-version=2", "--accept-multiclient", "--continue") +
                                backend + listOf("exec", binary))
    }
  }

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

    /** Writes the `go build -overlay` file mapping each original to its replacement. */
    private fun writeOverlay(directory: Path, overlays: List<OverlayReplacement>): Path {
      val file = GoOverlayFile(overlays.associate { it.original().toString() to it.replacement().toString() })
      return Files.writeString(directory.resolve("overlay.json"), Json.encodeToString(GoOverlayFile.serializer(), file))
    }
  }
}
