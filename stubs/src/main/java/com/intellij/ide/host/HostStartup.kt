// Stand-in for the host IDE's project startup: runs the registered startup activities and waits for the work begun.
package com.intellij.ide.host

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.startup.StartupActivity
import kotlinx.coroutines.runBlocking

/** The extension point whose entries run once a project is open. */
const val STARTUP_ACTIVITY = "com.intellij.postStartupActivity"

/** Runs one registered startup activity on the open project: a [ProjectActivity] to its end, a [StartupActivity] at once. */
fun runStartupActivity(project: Project, activity: Any) {
  when (activity) {
    is ProjectActivity -> runBlocking { activity.execute(project) }
    is StartupActivity -> activity.runActivity(project)
    else -> error("${activity.javaClass.name} is no startup activity")
  }
}

/** What the host does once it has opened [project]: runs each registered startup activity, then waits for the work begun. */
fun runStartupActivities(project: Project) {
  PluginDescriptors.registrations.filter { it.kind == STARTUP_ACTIVITY }
    .forEach { runStartupActivity(project, PluginDescriptors.extension(it)) }
  awaitStartupWork()
}

/**
 * Waits until the work begun so far (by startup activities and by services in their constructors) is done: until the
 * event thread, the thread pools and the coroutine workers have had nothing to run for [QUIET_MS], or [timeoutMs] has
 * passed. Work that only waits (a delay, a process nobody reads, a file watch) counts as done.
 */
fun awaitStartupWork(timeoutMs: Long = 60_000) {
  val deadline = System.currentTimeMillis() + timeoutMs
  var quietSince = System.currentTimeMillis()
  while (System.currentTimeMillis() < deadline) {
    if (busy()) quietSince = System.currentTimeMillis()
    else if (System.currentTimeMillis() - quietSince >= QUIET_MS) return
    Thread.sleep(20)
  }
}

private const val QUIET_MS = 500L

/** The loop of each kind of worker thread and the frame it waits in while it has nothing to run. */
private val WORKER_LOOPS = mapOf(
  "java.util.concurrent.ThreadPoolExecutor\$Worker" to "java.util.concurrent.ThreadPoolExecutor.getTask",
  "kotlinx.coroutines.scheduling.CoroutineScheduler\$Worker" to "kotlinx.coroutines.scheduling.CoroutineScheduler\$Worker.park",
  "java.awt.EventDispatchThread" to "java.awt.EventQueue.getNextEvent",
  "java.util.concurrent.ForkJoinWorkerThread" to "java.util.concurrent.ForkJoinPool.awaitWork",
)

/** Where a task waits for news from outside (a file watch): a worker waiting there is idle. */
private const val WATCH_TAKE = "sun.nio.fs.AbstractWatchService.take"

/** Whether some worker thread is running a task. */
private fun busy(): Boolean = Thread.getAllStackTraces().any { (thread, stack) ->
  val idleFrame = stack.firstNotNullOfOrNull { WORKER_LOOPS[it.className] }
  // RMI connections serve outside callers (the build's compile daemon when started from Maven), not the plug-ins
  thread != Thread.currentThread() && thread.name != "process reaper" && !thread.name.startsWith("RMI TCP") && idleFrame != null &&
  stack.none { "${it.className}.${it.methodName}".let { frame -> frame == idleFrame || frame == WATCH_TAKE } }
}
