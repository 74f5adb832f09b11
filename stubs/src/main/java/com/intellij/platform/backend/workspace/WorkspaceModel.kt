// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The project's workspace model; the stand-in host has no entities, so only changes it is told of reach [eventLog]. */
@Service(Service.Level.PROJECT)
class WorkspaceModel {
  private val events = MutableSharedFlow<Any>(extraBufferCapacity = 16)

  val eventLog: Flow<Any> get() = events

  /** Announces a change of the model to the [eventLog] collectors. */
  fun changed(event: Any) {
    events.tryEmit(event)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}
