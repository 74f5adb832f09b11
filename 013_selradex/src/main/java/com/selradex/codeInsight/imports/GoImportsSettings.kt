package com.selradex.codeInsight.imports

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's settings for Go imports. */
@Service(Service.Level.PROJECT)
class GoImportsSettings {
  /** Whether unused imports are removed while typing. */
  var isOptimizeImportsOnTheFly: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoImportsSettings = project.service()
  }
}
