package com.selradex.util

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.selradex.i18n.GoBundle
import com.selradex.log.GoEnvSanitizer
import com.selradex.log.logPath
import com.selradex.sdk.GoSdkService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/**
 * Runs the `go` tool of the module's SDK (the `go` on PATH when there is none) with parameters, in a work
 * directory, telling the process listeners what it prints and reporting an [ExecutionResult] at the end.
 */
class GoExecutor private constructor(val project: Project, val module: Module?) {
  private val parameters = ArrayList<String>()
  private val extraEnvironment = LinkedHashMap<String, String>()
  private val processListeners = ArrayList<ProcessListener>()
  var workDirectory: String? = null
    private set
  var presentableName: String? = null
    private set
  private var ptyEnabled = false
  private var verboseLogging = false
  private var showNotificationsOnSuccess = false
  private var showNotificationsOnError = false

  class ExecutionResult(@JvmField val status: Status, @JvmField val message: String?) {
    enum class Status { SUCCEEDED, FAILED, CANCELLED }

    override fun toString(): String = "$status${message?.let { ": $it" } ?: ""}"
  }

  fun withParameters(vararg parameters: String): GoExecutor = apply { this.parameters.addAll(parameters) }

  fun withParameters(parameters: Collection<String>): GoExecutor = apply { this.parameters.addAll(parameters) }

  fun withParameters(parameter: GoCommandLineParameter): GoExecutor = apply { parameters.add(parameter.value) }

  fun withWorkDirectory(path: String?): GoExecutor = apply { workDirectory = path }

  fun withExtraEnvironment(environment: Map<String, String>): GoExecutor = apply { extraEnvironment.putAll(environment) }

  fun withProcessListener(listener: ProcessListener): GoExecutor = apply { processListeners.add(listener) }

  fun withPresentableName(name: String?): GoExecutor = apply { presentableName = name }

  /** The stand-in host runs processes without a terminal, so this only records the wish. */
  fun withPtyEnabled(enabled: Boolean): GoExecutor = apply { ptyEnabled = enabled }

  fun withVerboseLogging(verbose: Boolean): GoExecutor = apply { verboseLogging = verbose }

  fun showNotifications(onSuccess: Boolean, onError: Boolean): GoExecutor = apply {
    showNotificationsOnSuccess = onSuccess
    showNotificationsOnError = onError
  }

  /** The command line: the SDK's `go` with the parameters, work directory and extra environment. */
  fun createCommandLine(): GeneralCommandLine {
    val go = GoSdkService.getInstance(project).getSdk(module).executable?.path ?: "go"
    val commandLine = GeneralCommandLine(listOf(go) + parameters).withWorkDirectory(workDirectory)
    commandLine.environment.putAll(extraEnvironment)
    return commandLine
  }

  fun verboseLog(message: String) {
    if (verboseLogging) LOG.info(message) else LOG.debug(message)
  }

  /**
   * A task that runs the command and hands its result to [onFinish]; [historyProcessListener] also hears the
   * output. [startInBackground], [showOutputOnError], [parentIndicator] and [runContentKey] concern the IDE's
   * progress and run windows, which the stand-in host does not show.
   */
  fun createTask(startInBackground: Boolean,
                 showOutputOnError: Boolean,
                 parentIndicator: ProgressIndicatorEx?,
                 historyProcessListener: GoHistoryProcessListener?,
                 runContentKey: String?,
                 onFinish: Consumer<ExecutionResult>): Task.Backgroundable? {
    historyProcessListener?.let { withProcessListener(it) }
    return ProcessTask(presentableName ?: "go ${parameters.firstOrNull().orEmpty()}", onFinish)
  }

  fun executeWithProgress(onFinish: Consumer<ExecutionResult>) {
    executeWithProgress(true, false, onFinish)
  }

  fun executeWithProgress(startInBackground: Boolean, showOutputOnError: Boolean, onFinish: Consumer<ExecutionResult>) {
    createTask(startInBackground, showOutputOnError, null, null, null, onFinish)?.queue()
  }

  private inner class ProcessTask(title: String, private val onFinish: Consumer<ExecutionResult>) :
    Task.Backgroundable(project, title, true) {
    private var result: ExecutionResult? = null

    override fun run(indicator: ProgressIndicator) {
      val commandLine = createCommandLine()
      verboseLog("Starting `$title` in '${logPath(workDirectory, project)}': ${commandLine.commandLineString}, " +
                 "environment: ${GoEnvSanitizer.sanitizeMap(extraEnvironment)}")
      val handler = try {
        OSProcessHandler(commandLine)
      }
      catch (e: ExecutionException) {
        result = ExecutionResult(ExecutionResult.Status.FAILED, e.localizedMessage)
        return
      }
      val ended = CountDownLatch(1)
      var exitCode = -1
      processListeners.forEach(handler::addProcessListener)
      handler.addProcessListener(object : ProcessListener {
        override fun processTerminated(event: ProcessEvent) {
          exitCode = event.exitCode
          ended.countDown()
        }
      })
      handler.startNotify()
      while (!ended.await(100, TimeUnit.MILLISECONDS)) {
        if (indicator.isCanceled) {
          handler.destroyProcess()
          result = ExecutionResult(ExecutionResult.Status.CANCELLED, GoBundle.message("go.execution.process.cancelled"))
          return
        }
      }
      verboseLog("Finished `$title` with exit code $exitCode")
      result = ExecutionResult(if (exitCode == 0) ExecutionResult.Status.SUCCEEDED else ExecutionResult.Status.FAILED, null)
    }

    override fun onCancel() {
      result = ExecutionResult(ExecutionResult.Status.CANCELLED, GoBundle.message("go.execution.process.cancelled"))
    }

    override fun onThrowable(error: Throwable) {
      result = ExecutionResult(ExecutionResult.Status.FAILED, error.localizedMessage)
    }

    override fun onFinished() {
      onFinish.accept(result ?: ExecutionResult(ExecutionResult.Status.FAILED, null))
    }
  }

  companion object {
    private val LOG = Logger.getInstance(GoExecutor::class.java)

    @JvmStatic
    fun `in`(project: Project, module: Module?): GoExecutor = GoExecutor(project, module)

    @JvmStatic
    fun `in`(module: Module): GoExecutor = GoExecutor(module.project, module)
  }
}
