package com.intellij.go.performance.profiler.main

import com.intellij.execution.process.ProcessHandler
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.file.Files

/**
 * Logger is keyed to PprofSessionState, so output appears under that class's category.
 */
private val LOG = logger<PprofSessionState>()

private fun showErrorBalloon(project: Project, @NlsSafe message: String) {
  // The "Go Optimization" group must be registered; the message shows as an error balloon in this
  // project.
  NotificationGroupManager.getInstance()
    .getNotificationGroup("Go Optimization")
    .createNotification(message, NotificationType.ERROR)
    .notify(project)
}

/**
 * Records a CPU profile of the profiled run shown in the console: the first press starts the
 * recording, the next stops it and opens the profile in a tab. Enabled once the run's profiler
 * agent answered and the run is listed.
 */
internal class PprofCpuProfileAction(private val project: Project, private val processHandler: ProcessHandler) : DumbAwareAction() {
  @Volatile
  private var recording = false

  init {
    templatePresentation.text = GoPerformanceBundle.message("go.profiler.console.cpu.start")
    templatePresentation.icon = AllIcons.Actions.Profile
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = profilerProcess(project, processHandler) != null
    e.presentation.text = GoPerformanceBundle.message(if (recording) "go.profiler.console.cpu.stop" else "go.profiler.console.cpu.start")
  }

  override fun actionPerformed(e: AnActionEvent) {
    val process = profilerProcess(project, processHandler) ?: return
    val stop = recording
    recording = !stop
    project.goProfilerScope().launch {
      try {
        if (!stop) {
          process.startCpuProfiling()
          return@launch
        }
        process.stopCpuProfiling()
        openProfile(project, process, GoProfilerProfileKind.CPU, process.fetchCpuProfile())
      }
      catch (ex: Exception) {
        if (ex !is ProfilerException && ex !is IOException) throw ex
        recording = false
        LOG.warn("CPU profiling of ${process.name} failed", ex)
        showErrorBalloon(project, ex.message ?: ex.toString())
      }
    }
  }
}

/**
 * Takes a snapshot of one [kind] of profile (heap, allocations, block, mutex, goroutines …) of the profiled run
 * shown in the console and opens it in a profile tab of that kind. Enabled once the run's profiler agent lists it.
 */
internal class PprofSnapshotAction(
  private val project: Project,
  private val processHandler: ProcessHandler,
  private val kind: GoProfilerProfileKind,
) : DumbAwareAction() {
  /** The agent's name of the profile and the request that fetches it. */
  private val source: Pair<String, suspend (GoLandProfilerProcess) -> ByteArray> = when (kind) {
    GoProfilerProfileKind.HEAP -> "heap" to GoLandProfilerProcess::fetchHeapSnapshot
    GoProfilerProfileKind.HEAP_GC -> "heap" to GoLandProfilerProcess::fetchHeapWithGCSnapshot
    GoProfilerProfileKind.ALLOCS -> "allocs" to GoLandProfilerProcess::fetchAllocsProfile
    GoProfilerProfileKind.BLOCK -> "block" to GoLandProfilerProcess::fetchBlockProfile
    GoProfilerProfileKind.MUTEX -> "mutex" to GoLandProfilerProcess::fetchMutexProfile
    GoProfilerProfileKind.GOROUTINE -> "goroutine" to GoLandProfilerProcess::fetchGoroutineProfile
    GoProfilerProfileKind.GOROUTINE_LEAK -> "goroutineleak" to GoLandProfilerProcess::fetchGoroutineLeakProfile
    else -> throw IllegalArgumentException("no snapshot of $kind")
  }

  init {
    templatePresentation.text = GoPerformanceBundle.message("go.profiler.console.snapshot.${kind.name.lowercase()}")
    templatePresentation.icon = AllIcons.Actions.Profile
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = profilerProcess(project, processHandler)?.availableProfiles?.contains(source.first) == true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val process = profilerProcess(project, processHandler) ?: return
    project.goProfilerScope().launch {
      try {
        openProfile(project, process, kind, source.second(process))
      }
      catch (ex: Exception) {
        if (ex !is ProfilerException && ex !is IOException) throw ex
        LOG.warn("${kind.name} snapshot of ${process.name} failed", ex)
        showErrorBalloon(project, ex.message ?: ex.toString())
      }
    }
  }
}

/** The listed profiled process of the run [processHandler] runs, or null before its agent answered. */
private fun profilerProcess(project: Project, processHandler: ProcessHandler): GoLandProfilerProcess? =
  GoProfilerService.getInstance(project).getActiveProcesses().firstOrNull { it.processHandler === processHandler }

/** Writes [profile], taken of [process], to a profile file and opens it in a profile tab of its [kind]. */
private suspend fun openProfile(project: Project, process: GoLandProfilerProcess, kind: GoProfilerProfileKind, profile: ByteArray) {
  val path = GoProfilerDumpManager.createProfilePath(process.name, kind.name.lowercase())
  Files.write(path, profile)
  withContext(Dispatchers.EDT) {
    GoProfilerDumpManager.openDump(project, path, singleUseDelete = true, source = GoProfilerSnapshotSource.PROCESS_TAKE_PROFILE, kind = kind)
  }
}
