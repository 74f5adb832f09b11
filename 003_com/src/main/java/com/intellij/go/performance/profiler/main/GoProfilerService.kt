/*
 * Keeps a project-wide list of profiled processes and of listeners, and tells each listener when a
 * process is registered or unregistered or a snapshot is imported or hidden. A listener leaves the
 * list once its parent disposable is disposed.
 */
package com.intellij.go.performance.profiler.main

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class GoProfilerService(coroutineScope: CoroutineScope) {
  internal val serviceScope = coroutineScope.childScope("GoProfilerService")
  /**
   * Copy-on-write lists let listeners be called and the process list be read while other threads
   * add or remove entries.
   */
  private val activeProcesses = CopyOnWriteArrayList<GoLandProfilerProcess>()
  private val listeners = CopyOnWriteArrayList<Listener>()

  interface Listener {
    // Empty default bodies let a listener override only the events it needs.
    fun onProcessAdded(process: GoLandProfilerProcess) {}
    fun onProcessRemoved(process: GoLandProfilerProcess) {}
    fun onSnapshotImported() {}
    fun onSnapshotHidden() {}
  }

  companion object {
    fun getInstance(project: Project): GoProfilerService = project.service()
  }

  fun addListener(listener: Listener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun registerProcess(process: GoLandProfilerProcess) {
    activeProcesses.add(process)
    listeners.forEach { it.onProcessAdded(process) }
  }

  fun unregisterProcess(process: GoLandProfilerProcess) {
    activeProcesses.remove(process)
    listeners.forEach { it.onProcessRemoved(process) }
  }

  /**
   * Returns a copy, so later registrations don't change a list already handed out.
   */
  fun getActiveProcesses(): List<GoLandProfilerProcess> = activeProcesses.toList()

  fun notifySnapshotImported() {
    listeners.forEach { it.onSnapshotImported() }
  }

  fun notifySnapshotHidden() {
    listeners.forEach { it.onSnapshotHidden() }
  }
}
