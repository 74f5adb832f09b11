package com.selradex.util

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunContentExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.ui.RunContentManager
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.selradex.i18n.GoBundle
import com.selradex.log.GoEnvSanitizer
import com.selradex.sdk.GoSdkService
import java.util.function.Consumer

/**
 * Runs the `go` tool of the module's SDK (the `go` on PATH when there is none) with parameters, in a work
 * directory, telling the process listeners what it prints and reporting an [ExecutionResult] at the end.
 */
class GoExecutor private constructor(val project: Project, val module: Module?) {
  private val parameters = ArrayList<String>()
  private val extraEnvironment = LinkedHashMap<String, String>()
  @JvmField val myProcessListeners = ArrayList<ProcessListener>()
  var workDirectory: String? = null
    private set
  var presentableName: String? = null
    private set
  private var ptyEnabled = false
  private var verboseLogging = false
  private var showNotificationsOnSuccess = false
  @JvmField var myShowNotificationsOnError = false
  /** The project, for the background task. */
  @JvmField val myProject: Project = project
  /** Show each line of the output as the progress text. */
  @JvmField var myPrintOutputAsStatus = false
  /** Print the Go environment variables before the command's output. */
  @JvmField var myShowGoEnvVariables = false
  /** Adjusts the process handler before it starts. */
  @JvmField var myProcessHandlerPatcher: Consumer<in ProcessHandler>? = null

  class ExecutionResult(@JvmField val status: Status, @JvmField val message: String?) {
    enum class Status { SUCCEEDED, FAILED, CANCELLED }

    override fun toString(): String = "$status${message?.let { ": $it" } ?: ""}"
  }

  fun withParameters(vararg parameters: String): GoExecutor = apply { this.parameters.addAll(parameters) }

  fun withParameters(parameters: Collection<String>): GoExecutor = apply { this.parameters.addAll(parameters) }

  fun withParameters(parameter: GoCommandLineParameter): GoExecutor = apply { parameters.add(parameter.value) }

  fun withWorkDirectory(path: String?): GoExecutor = apply { workDirectory = path }

  fun withExtraEnvironment(environment: Map<String, String>): GoExecutor = apply { extraEnvironment.putAll(environment) }

  fun withProcessListener(listener: ProcessListener): GoExecutor = apply { myProcessListeners.add(listener) }

  fun withPresentableName(name: String?): GoExecutor = apply { presentableName = name }

  /** The stand-in host runs processes without a terminal, so this only records the wish. */
  fun withPtyEnabled(enabled: Boolean): GoExecutor = apply { ptyEnabled = enabled }

  fun withVerboseLogging(verbose: Boolean): GoExecutor = apply { verboseLogging = verbose }

  fun showNotifications(onSuccess: Boolean, onError: Boolean): GoExecutor = apply {
    showNotificationsOnSuccess = onSuccess
    myShowNotificationsOnError = onError
  }

  fun withPrintingOutputAsStatus(): GoExecutor = apply { myPrintOutputAsStatus = true }

  private val goExecutablePath: String
    get() = GoSdkService.getInstance(project).getSdk(module).executable?.path ?: "go"

  /** Where the command runs: the local machine. */
  val targetEnvironmentRequest: TargetEnvironmentRequest
    get() = LocalTargetEnvironmentRequest()

  /** Prepares the target of [request]; cancelling [indicator] cancels the preparation. */
  @Throws(ExecutionException::class)
  fun prepareRemoteEnvironment(request: TargetEnvironmentRequest, indicator: ProgressIndicator): TargetEnvironment =
    request.prepareEnvironment(object : TargetProgressIndicator {
      @Volatile private var stopped = false
      override fun isCanceled() = indicator.isCanceled
      override fun isStopped() = stopped
      override fun stop() { stopped = true }
    })

  /** The command line for the target of [request]: the SDK's `go` with the parameters, work directory and extra environment. */
  fun createCommandLine(request: TargetEnvironmentRequest): TargetedCommandLineBuilder {
    val builder = TargetedCommandLineBuilder(request)
    builder.setExePath(goExecutablePath)
    builder.addParameters(parameters)
    workDirectory?.let { builder.setWorkingDirectory(it) }
    extraEnvironment.forEach { (name, value) -> builder.addEnvironmentVariable(name, value) }
    return builder
  }

  /** The command line and the extra environment for the log, secrets hidden. */
  fun buildCommandLineForLog(): String =
    (listOf(goExecutablePath) + parameters).joinToString(" ") + ", environment: " + GoEnvSanitizer.sanitizeMap(extraEnvironment)

  /** The command could not start: logs why and, when asked to, tells the user. */
  fun handleExecutionException(e: ExecutionException, environment: Map<String, String>?, commandLine: String?,
                               showOutputOnError: Boolean, runContentKey: String?) {
    LOG.warn("Cannot run `${commandLine ?: buildCommandLineForLog()}`" +
             (environment?.let { ", environment: ${GoEnvSanitizer.sanitizeMap(it)}" } ?: ""), e)
    if (myShowNotificationsOnError) {
      showNotification(GoBundle.message("go.execution.failed.to.start", displayName, e.localizedMessage ?: e.toString()), NotificationType.ERROR)
    }
  }

  /** Tells the user how the command ended when asked to for that ending; true when a notification was shown. */
  fun showNotificationIfNeeded(success: Boolean): Boolean {
    if (success && showNotificationsOnSuccess) showNotification(GoBundle.message("go.execution.finished.successfully", displayName), NotificationType.INFORMATION)
    else if (!success && myShowNotificationsOnError) showNotification(GoBundle.message("go.execution.finished.with.errors", displayName), NotificationType.ERROR)
    else return false
    return true
  }

  fun showNotification(message: String, type: NotificationType) {
    NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP).createNotification(message, type).notify(project)
  }

  /** A Run tab titled [title] showing [processHandler]. */
  fun createRunContent(processHandler: ProcessHandler, title: String): RunContentExecutor =
    RunContentExecutor(project, processHandler).withTitle(title)

  /** A failed run's output comes to the front unless a notification already tells of it. */
  fun setupRunContentRepresentation(contentExecutor: RunContentExecutor, success: Boolean, isNotificationShown: Boolean) {
    contentExecutor.withActivateToolWindow(!success && !isNotificationShown)
  }

  /** Closes the Run tabs left titled [title] by an earlier run. */
  fun removeOldRunContent(title: String) {
    val manager = RunContentManager.getInstance(project)
    manager.allDescriptors.filter { it.displayName == title }.forEach { manager.removeRunContent(null, it) }
  }

  private val displayName: String
    get() = presentableName ?: "go ${parameters.joinToString(" ")}"

  fun verboseLog(message: String) {
    if (verboseLogging) LOG.info(message) else LOG.debug(message)
  }

  /**
   * A task that runs the command and hands its result to [onFinish]; [historyProcessListener] also hears the
   * output.
   */
  fun createTask(startInBackground: Boolean,
                 showOutputOnError: Boolean,
                 parentIndicator: ProgressIndicatorEx?,
                 historyProcessListener: GoHistoryProcessListener?,
                 runContentKey: String?,
                 onFinish: Consumer<ExecutionResult>): Task.Backgroundable? {
    // with showOutputOnError the task keeps the output through the listener itself
    if (!showOutputOnError) historyProcessListener?.let { withProcessListener(it) }
    return GoExecutorBackgroundTask(this, project, presentableName ?: "go ${parameters.firstOrNull().orEmpty()}", true, parentIndicator,
                                    showOutputOnError, historyProcessListener, runContentKey, onFinish, startInBackground, ClientId.current)
  }

  fun executeWithProgress(onFinish: Consumer<ExecutionResult>) {
    executeWithProgress(true, false, onFinish)
  }

  fun executeWithProgress(startInBackground: Boolean, showOutputOnError: Boolean, onFinish: Consumer<ExecutionResult>) {
    createTask(startInBackground, showOutputOnError, null, null, null, onFinish)?.queue()
  }

  companion object {
    private val LOG = Logger.getInstance(GoExecutor::class.java)
    private const val NOTIFICATION_GROUP = "Go"

    @JvmStatic
    fun `in`(project: Project, module: Module?): GoExecutor = GoExecutor(project, module)

    @JvmStatic
    fun `in`(module: Module): GoExecutor = GoExecutor(module.project, module)
  }
}
