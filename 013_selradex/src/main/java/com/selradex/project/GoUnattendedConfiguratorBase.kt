package com.selradex.project

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.selradex.sdk.GoSdkService
import com.selradex.util.GoExecutor
import com.selradex.util.runGoExecutorTask

/**
 * The steps that set up a Go project without a person at hand (command line inspections, headless runs): find the
 * modules with Go code, turn Go support on for them, check the SDK, and download the modules' dependencies.
 */
abstract class GoUnattendedConfiguratorBase {
  /** Where the steps report. */
  protected abstract fun log(): Logger

  /** The modules of [project] whose content roots hold a `.go` file or a `go.mod`. */
  protected fun getGoModules(project: Project): List<Module> =
    ModuleManager.getInstance(project).modules.filter { module ->
      module.rootManager.contentRoots.any { root -> findFiles(root) { it.name == "go.mod" || it.extension == "go" }.isNotEmpty() }
    }

  protected fun enableGoSupport(modules: List<Module>) {
    for (module in modules) {
      GoModuleSettings.getInstance(module).isGoSupportEnabled = true
      log().info("Go support enabled for module '${module.name}'")
    }
  }

  /** The SDK comes from the environment (GOROOT, else the `go` on PATH); a project without one is only reported. */
  protected fun automaticallyInitializeSdk(project: Project) {
    val sdk = GoSdkService.getInstance(project).getSdk(null)
    if (sdk.isValid) log().info("Go SDK: $sdk") else log().warn("No Go SDK found: set GOROOT or put go on PATH")
  }

  /** Runs `go mod download` in the folder of each go.mod of [modules]; a failed download is reported, not thrown. */
  protected suspend fun downloadDependencies(project: Project, modules: List<Module>) {
    val goModDirs = modules.flatMap { module -> module.rootManager.contentRoots.flatMap { root -> findFiles(root) { it.name == "go.mod" } } }
      .mapNotNull { it.parent?.path }.distinct()
    for (dir in goModDirs) {
      var result: GoExecutor.ExecutionResult? = null
      GoExecutor.`in`(project, null).withPresentableName("go mod download").withParameters("mod", "download")
        .withWorkDirectory(dir).createTask(true, false, null, null, null) { result = it }?.runGoExecutorTask()
      if (result?.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) log().info("Downloaded the dependencies of '$dir'")
      else log().warn("`go mod download` failed in '$dir': $result")
    }
  }

  private fun findFiles(root: VirtualFile, condition: (VirtualFile) -> Boolean): List<VirtualFile> {
    if (!root.isDirectory) return if (condition(root)) listOf(root) else emptyList()
    // vendor folders and hidden ones (.git, .idea) hold no module of the project
    return root.children.filter { !it.isDirectory || it.name != "vendor" && !it.name.startsWith(".") }.flatMap { findFiles(it, condition) }
  }
}
