package com.selradex.actions.tool

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's Go settings for commits: whether `go fmt` checks the committed files. */
@Service(Service.Level.PROJECT)
class GoVcsConfiguration {
  var GO_FMT: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoVcsConfiguration = project.service()
  }
}
