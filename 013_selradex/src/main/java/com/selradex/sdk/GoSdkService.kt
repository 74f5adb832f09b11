package com.selradex.sdk

import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.service

/**
 * The Go SDK of a project: the GOROOT found in the environment, read once.
 */
@Service(Service.Level.PROJECT)
class GoSdkService(private val project: Project) {
  private val sdk: GoSdk by lazy {
    val goRoot = GoSdkUtil.findGoRoot() ?: return@lazy GoSdk.NULL
    GoSdk(goRoot, GoSdkUtil.retrieveGoVersion(goRoot))
  }

  /** The SDK of [module] (every module of the project shares the project's); [GoSdk.NULL] when there is none. */
  fun getSdk(module: Module?): GoSdk = sdk

  /** A module is a Go module when the project has a valid Go SDK. */
  fun isGoModule(module: Module?): Boolean = module != null && getSdk(module).isValid

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoSdkService = project.service()
  }
}
