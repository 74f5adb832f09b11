/*
 * Runs the Go compiler's escape analysis as a build whose binary is thrown away, then turns the
 * compiler's JSON diagnostics and stderr into a run state. `run` creates a temporary directory,
 * builds the executor and a printable command header from the same arguments, and starts the
 * process. A coroutine then awaits the result, publishes a Completed or Failed state, deletes the
 * directory and reports usage statistics. The returned handle's cancel callback and the process
 * handler patcher share a flag and a handler reference, so the process is destroyed whichever of
 * them runs first.
 */
package com.intellij.go.performance.escapeAnalysis.action

import com.selradex.util.GoExecutor
import com.selradex.util.GoExecutor.ExecutionResult
import com.selradex.util.GoHistoryProcessListener
import com.intellij.execution.process.ProcessHandler
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisRunState.Completed
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisRunState.Failed
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisRunState.Loading
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.fs.EelFileUtils
import com.intellij.platform.eel.provider.asEelPath
import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.platform.eel.provider.utils.EelPathUtils
import com.intellij.util.TimeoutUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

@Service(Service.Level.PROJECT)
class GoEscapeAnalysisCommandRunner(private val scope: CoroutineScope) {

  /**
   * Looked up from the service container on every access rather than stored in a field.
   */
  private val outputParser: GoEscapeAnalysisOutputParser
    get() = service()

  /**
   * Runs `go build -gcflags=... -o <null device> <target>` and publishes the escape analysis result
   * through the returned handle's state. The built binary is discarded.
   */
  internal fun run(params: GoEscapeAnalysisCommandParams): GoEscapeAnalysisRunHandle {
    // Starts as Loading and is replaced at most once; if the job is cancelled before the result is
    // published, it stays Loading.
    val state = MutableStateFlow<GoEscapeAnalysisRunState>(Loading(params.packageDirName, params.packageDirPath, params.isRerun))

    val outputDir = createOutputDir(params.project)
    val historyListener = GoHistoryProcessListener()
    val executor = buildExecutor(params, outputDir)
    // Uses the same arguments as the executor, so the header shows the exact command, including
    // the temporary directory.
    val commandHeader = buildCommandHeader(params, outputDir)

    // Cancel may be called before the process handler exists. The patcher checks this flag after
    // storing the handler, and the cancel callback reads the handler after setting the flag, so
    // either order ends the process.
    val cancelled = AtomicBoolean(false)
    val handlerRef = AtomicReference<ProcessHandler?>(null)
    // Bridges the callback-based executeWithProgress to the coroutine below.
    val executionResult = CompletableDeferred<GoExecutor.ExecutionResult>()

    val startNanos = System.nanoTime()
    executor
      .withProcessListener(historyListener)
      .withProcessHandlerPatcher { handler ->
        handlerRef.set(handler)
        if (cancelled.get()) handler.destroyProcess()
      }
      .executeWithProgress { result -> executionResult.complete(result) }

    val job: Job = scope.launch {
      var result: ExecutionResult? = null
      try {
        result = executionResult.await()
        // Keeps a job that was cancelled just as the result arrived from publishing it.
        ensureActive()
        state.value = buildResult(result, params, outputDir, historyListener, commandHeader)
      }
      finally {
        // The finally block also runs on cancellation, so the directory is removed and the outcome
        // is logged on every path.
        cleanupDir(outputDir)
        // `result` is still null when await threw, which logAnalysisOutcome reports as a
        // cancellation.
        logAnalysisOutcome(params, result, cancelled = !isActive, durationMs = TimeoutUtil.getDurationMillis(startNanos))
      }
    }

    return GoEscapeAnalysisRunHandle(
      id = NEXT_RUN_ID.incrementAndGet(),
      state = state.asStateFlow(),
      job = job,
    ) {
      // compareAndSet lets only the first cancel call act; repeated calls do nothing.
      if (cancelled.compareAndSet(false, true)) {
        handlerRef.get()?.destroyProcess()
      }
    }
  }

  /**
   * Reports the outcome of an analysis run to usage statistics: success, failure or cancellation.
   */
  private fun logAnalysisOutcome(params: GoEscapeAnalysisCommandParams, result: ExecutionResult?, cancelled: Boolean, durationMs: Long) {
    // No statistics are sent for a project that is already disposed.
    if (params.project.isDisposed) return

    val outcome = if (cancelled || result == null) {
      GoEscapeAnalysisUsageCollector.Outcome.CANCELED
    }
    else when (result.status) {
      ExecutionResult.Status.SUCCEEDED -> GoEscapeAnalysisUsageCollector.Outcome.SUCCEEDED
      ExecutionResult.Status.CANCELLED -> GoEscapeAnalysisUsageCollector.Outcome.CANCELED
      else -> GoEscapeAnalysisUsageCollector.Outcome.FAILED
    }

    // A build target of "." is reported as a package run; any other target counts as a file run.
    GoEscapeAnalysisUsageCollector.triggerAnalysisLaunched(params.project,
                            if (params.buildTarget == ".") GoEscapeAnalysisUsageCollector.Scope.PACKAGE else GoEscapeAnalysisUsageCollector.Scope.FILE,
                            params.envVars.isNotEmpty(), params.isRerun, params.enabledCategories, outcome, durationMs)
  }

  private fun createOutputDir(project: Project): Path = EelPathUtils.createTemporaryDirectory(project, "goland-escape-")

  private fun buildArgs(params: GoEscapeAnalysisCommandParams, outputDir: Path): List<String> {
    // The compiler writes its JSON diagnostics into outputDir; the binary goes to the null device.
    val destination = jsonDestination(outputDir)
    val gcflags = "-m=2 -json=0,$destination"
    // Example result: build, "-gcflags=-m=2 -json=0,/tmp/goland-escape-x", -o, /dev/null, "." —
    // the gcflags value contains a space but stays a single argument.
    return listOf("build", "-gcflags=$gcflags", "-o", nullDevice(params.project), params.buildTarget)
  }

  private fun jsonDestination(outputDir: Path): String {
    val nioPath = outputDir.asEelPath()
    return when (nioPath.descriptor.osFamily) {
      // On Windows the directory is passed as a file URI string; on other systems it is passed as
      // the plain path string of the target environment.
      EelOsFamily.Windows -> outputDir.toUri().toString()
      else -> nioPath.toString()
    }
  }

  private fun buildExecutor(params: GoEscapeAnalysisCommandParams, outputDir: Path): GoExecutor {
    val executor = GoExecutor.`in`(params.project, params.module)
      .withWorkDirectory(params.packageDirPath)
      .withPresentableName(GoPerformanceBundle.message("go.escape.analysis.toolwindow.run.progress"))
    // Each argument is added on its own, so the space inside the gcflags value does not split it.
    buildArgs(params, outputDir).forEach { executor.withParameters(it) }
    if (params.envVars.isNotEmpty()) executor.withExtraEnvironment(params.envVars)
    return executor
  }

  private fun buildCommandHeader(params: GoEscapeAnalysisCommandParams, outputDir: Path): OutputLine {
    // For example, {GOOS=linux} gives "GOOS=linux " with a trailing space before the executable,
    // and an empty map gives nothing.
    val envPart = if (params.envVars.isEmpty()) "" else
      params.envVars.entries.joinToString(" ", postfix = " ") { "${it.key}=${it.value}" }
    val cmdPart = buildArgs(params, outputDir).joinToString(" ")
    // Example: "$ GOOS=linux /usr/bin/go build -gcflags=-m=2 -json=0,/tmp/d -o /dev/null .".
    return OutputLine("$ $envPart${params.goExecutablePath} $cmdPart", null, null, null)
  }

  private fun buildResult(
    result: ExecutionResult,
    params: GoEscapeAnalysisCommandParams,
    outputDir: Path,
    listener: GoHistoryProcessListener,
    commandHeader: OutputLine,
  ): GoEscapeAnalysisRunState {
    val state: GoEscapeAnalysisRunState

    // A FAILED status means the compiler ran and reported errors, so it still gives a Completed
    // state; any other status gives Failed.
    if (result.status == ExecutionResult.Status.SUCCEEDED || result.status == ExecutionResult.Status.FAILED) {
      val parser = outputParser
      // The parser runs for both statuses, but its lines are used only when the build succeeded.
      val diagnosticLines = parser.parse(outputDir, listener.stderr, params.packageDirPath, params.project.getEelDescriptor())
      val info = OutputLine("", null, null, null)
      state = if (result.status == ExecutionResult.Status.FAILED) {
        val header = OutputLine(GoPerformanceBundle.message("go.escape.analysis.compilation.errors"), null, null, null, isError = true)
        // Stderr chunks are joined before splitting so that a line spread over two chunks is
        // rebuilt; blank lines are dropped.
        val errLines = listener.stderr.joinToString("").lines()
          .filter { it.isNotBlank() }
          .map { OutputLine(it, null, null, null, isError = true) }
        // The order is error header, blank line, command, blank line, then the compiler's error
        // lines.
        Completed(params.packageDirName, listOf(header, info, commandHeader, info) + errLines, params.packageDirPath)
      }
      else {
        // A successful build with no diagnostics shows a "no results" message instead of an empty
        // list.
        if (diagnosticLines.isEmpty()) {
          val emptyLine = OutputLine(GoPerformanceBundle.message("go.escape.analysis.no.results"), null, null, null)
          Completed(params.packageDirName, listOf(commandHeader, info, emptyLine), params.packageDirPath)
        }
        else {
          Completed(params.packageDirName, listOf(commandHeader, info) + diagnosticLines, params.packageDirPath)
        }
      }
    }
    else {
      LOG.warn("Failed to run escape analysis: ${result.message}")
      // Falls back to a fixed text when the executor gave no message.
      state = Failed(result.message ?: "Unknown error")
    }
    return state
  }

  /**
   * The when covers both OS families with no else branch, so it is exhaustive.
   */
  private fun nullDevice(project: Project): String = when (project.getEelDescriptor().osFamily) {
    EelOsFamily.Posix -> "/dev/null"
    EelOsFamily.Windows -> "NUL"
  }

  private fun cleanupDir(dir: Path) {
    try {
      EelFileUtils.deleteRecursively(dir)
    }
    catch (e: Exception) {
      LOG.warn("Failed to clean up escape analysis temp dir: $dir", e)
    }
  }
}

private val LOG = Logger.getInstance(GoEscapeAnalysisCommandRunner::class.java)

/**
 * Top-level, so run ids are shared by every runner instance; the first id handed out is 1.
 */
private val NEXT_RUN_ID = AtomicLong(0)
