/*
 * Holds the shared keys and helpers that connect the pprof runner, the configuration extension and
 * the profiler service. After execution, the result's console is wrapped and the process is
 * registered with the project's profiler service. Registration happens only once the profiled
 * process reports ready, and a failed health check raises an error notification.
 */
package com.intellij.go.performance.profiler

import com.selradex.execution.GoRunningState
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.main.GoLandProfilerProcess
import com.intellij.go.performance.profiler.main.GoProfilerService
import com.intellij.go.performance.profiler.main.PprofConsoleWrapper
import com.intellij.go.performance.profiler.main.ProfilerConnectionException
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import kotlinx.coroutines.launch

/**
 * Set by the runner and read by the configuration extension to choose between overlay and
 * test-based profiling.
 */
internal val GO_PPROF_STATE: Key<GoProfilerState> = Key.create("GO_PPROF_STATE")

/**
 * Set by the extension when it patches the RUN command line; its presence marks a run that exposes
 * a profiler port.
 */
internal val PROFILER_PORT_KEY: Key<Int> = Key.create("GO_PPROF_PORT")

/**
 * Null when the executor group is unavailable or the executor has no registered profiler settings.
 */
internal fun getProfilerSettings(executorId: String): DefaultProfilerExecutorGroup.ProfilerExecutorSettings? {
  return DefaultProfilerExecutorGroup.getInstance()?.getRegisteredSettings(executorId)
}

internal fun ExecutionResult.wrapWithProfilerConsole(
  project: Project,
  process: ProcessHandler,
  state: GoRunningState<*>,
): ExecutionResult {
  val localProfilerPort = state.getUserData(PROFILER_PORT_KEY) ?: return this
  // Only a ConsoleView can be wrapped; other consoles keep the original result.
  val console = this.executionConsole as? ConsoleView ?: return this
  val consoleWrapper = PprofConsoleWrapper(console, project, process)
  val configurationName = state.configuration.name
  registerProfilerProcess(process, localProfilerPort, configurationName, project)
  // Keeps the original process handler and actions, replacing only the console.
  return DefaultExecutionResult(consoleWrapper, this.processHandler, *this.actions)
}

private fun registerProfilerProcess(processHandler: ProcessHandler, port: Int, configurationName: String, project: Project) {
  val startTimestampMillis = System.currentTimeMillis()
  val profilerProcess = GoLandProfilerProcess(project, configurationName, port, processHandler, startTimestampMillis)
  val profilerService = GoProfilerService.getInstance(project)
  val coroutineScope = profilerService.serviceScope
  coroutineScope.launch {
    try {
      // Runs in the service scope, off the caller; a false result leaves the process unregistered
      // without any notice.
      val ready = profilerProcess.waitUntilReady()
      if (ready) {
        profilerService.registerProcess(profilerProcess)
      }
    }
    catch (e: ProfilerConnectionException) {
      val notification = NotificationGroupManager
        .getInstance()
        .getNotificationGroup("Go Optimization")
        .createNotification(GoPerformanceBundle.message("go.profiler.health.check.failed"), NotificationType.ERROR)
      notification.notify(project)
      // Rethrown after notifying, so the coroutine still ends with the connection failure.
      throw e
    }
  }
}

internal fun reportUsage(project: Project, profilerState: ProfilerConfigurationState?) {
  val profilerConfigurationId = profilerState?.configurationTypeId ?: return
  PprofProfilerUsageCollector.triggerUsed(project, profilerConfigurationId)
}
