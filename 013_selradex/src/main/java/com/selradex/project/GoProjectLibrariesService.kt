package com.selradex.project

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** The project's GOPATH library settings. */
@Service(Service.Level.PROJECT)
class GoProjectLibrariesService {
  /** Whether the whole GOPATH is indexed (and its roots watched), not only the packages the project imports. */
  var isIndexEntireGopath: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoProjectLibrariesService = project.getService(GoProjectLibrariesService::class.java)
  }
}
