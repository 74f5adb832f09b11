package com.selradex

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

/** The parent of what the Go plugin registers for a project: it is disposed with the project. */
@Service(Service.Level.PROJECT)
class GoPluginDisposable(project: Project) : Disposable {
  init {
    Disposer.register(project, this)
  }

  override fun dispose() {
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): Disposable = project.service<GoPluginDisposable>()
  }
}
