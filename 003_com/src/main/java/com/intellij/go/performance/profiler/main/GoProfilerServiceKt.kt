@file:JvmName("GoProfilerServiceKt")

package com.intellij.go.performance.profiler.main

import com.intellij.go.performance.profiler.profiles.GoProfileHistory
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

fun Project.goProfilerScope(): CoroutineScope = GoProfilerService.getInstance(this).serviceScope
/**
 * Creates an AtomicBooleanProperty that tracks whether the history is empty or not.
 *
 * @param parentDisposable The parent disposable that unregisters the history listener.
 * @return An AtomicBooleanProperty that is true if the history is not empty, false otherwise.
 */
fun createHasProfileHistoryProperty(project: Project, parentDisposable: Disposable): AtomicBooleanProperty {
  // Seeded from the current history so the value is correct before any import or hide event
  // arrives.
  val property = AtomicBooleanProperty(!GoProfileHistory.getInstance(project).getHistory().isEmpty())
  GoProfilerService.getInstance(project).addListener(object : GoProfilerService.Listener {
    override fun onSnapshotImported() = updateProperty()
    override fun onSnapshotHidden() = updateProperty()

    private fun updateProperty() {
      // Updates are posted to the UI thread; the history is read again when the posted block runs,
      // not when the event fired.
      ApplicationManager.getApplication().invokeLater {
        property.set(!GoProfileHistory.getInstance(project).getHistory().isEmpty())
      }
    }
  }, parentDisposable)
  return property
}
