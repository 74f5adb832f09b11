/*
 * Starts an escape analysis run for the package or file chosen in a GoEscapeAnalysisScopePanel. It
 * saves all open documents first, then resolves the scope under a read action to a module, a valid
 * Go SDK, a working directory, a build target and a tab label. It parses the environment text and
 * hands everything to GoEscapeAnalysisService.startAnalysis together with the command runner. The
 * top-level rerunEscapeAnalysis finds the "Go Optimization" tool window and searches its component
 * tree for the panel, then asks that panel to run again as a rerun.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.settings

import com.selradex.sdk.GoSdk
import com.selradex.sdk.GoSdkService
import com.intellij.execution.util.EnvVariables
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandParams
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandRunner
import com.intellij.go.performance.escapeAnalysis.toolwindow.GoEscapeAnalysisToolWindowPanel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.Component
import java.awt.Container

internal class GoEscapeAnalysisLauncher(private val project: Project) {
  /**
   * A getter rather than a stored field, so the service is looked up each time it is read.
   */
  private val commandRunner get() = project.service<GoEscapeAnalysisCommandRunner>()

  fun run(scopePanel: GoEscapeAnalysisScopePanel, envText: String, isRerun: Boolean = false) {
    // Saving first means the analysis command sees what is currently in the editors, not older
    // file contents.
    WriteIntentReadAction.run { FileDocumentManager.getInstance().saveAllDocuments() }
    // An unresolved scope ends the call silently, so no analysis starts and nothing is reported.
    val (module, sdk, packageDir, buildTarget, tabLabel) = resolveScope(scopePanel) ?: return
    val envVars = parseEnvVars(envText)
    // When the SDK has no executable, the bare command "go" is used instead, leaving the lookup to
    // the system path.
    project.service<GoEscapeAnalysisService>().startAnalysis(
      commandRunner,
      GoEscapeAnalysisCommandParams(project, module, packageDir.path, tabLabel, buildTarget, envVars, sdk.executable?.path ?: "go", isRerun, project.service<GoEscapeAnalysisService>().getEnabledCategoryTypes(isRerun)))
  }

  private fun resolveScope(scopePanel: GoEscapeAnalysisScopePanel): ReadResult? = ApplicationManager.getApplication().runReadAction(Computable {
    // Every content root is paired with its module in module order, and the resolvers return the
    // first root that yields a match with a valid SDK.
    val contentRoots = ModuleManager.getInstance(project).modules.flatMap { module ->
      ModuleRootManager.getInstance(module).contentRoots.map { module to it }
    }
    when (scopePanel.selectedScope) {
      GoEscapeAnalysisScopePanel.Scope.PACKAGE -> resolvePackageScope(scopePanel.packagePath, contentRoots)
      GoEscapeAnalysisScopePanel.Scope.FILE -> resolveFileScope(scopePanel.filePath, contentRoots)
    }
  })

  private data class ReadResult(val module: Module, val sdk: GoSdk, val packageDir: VirtualFile, val buildTarget: String, val tabLabel: String)

  private fun resolvePackageScope(pkgRelPath: String, contentRoots: List<Pair<Module, VirtualFile>>): ReadResult? {
    if (pkgRelPath.isEmpty()) return null
    for ((module, root) in contentRoots) {
      // With a root named "app", both "app" and "." resolve to the root itself; a path like
      // "internal/cache" is looked up below each root. The build target "." then refers to this
      // directory and the tab is labelled with its name.
      val dir = if (pkgRelPath == root.name || pkgRelPath == ".") root else root.findFileByRelativePath(pkgRelPath)
      if (dir != null && dir.isDirectory) {
        val sdk = GoSdkService.getInstance(project).getSdk(module)
        // A module with an invalid SDK does not stop the search; the loop moves on to the next
        // root.
        if (sdk.isValid) return ReadResult(module, sdk, dir, ".", dir.name)
      }
    }
    return null
  }

  private fun resolveFileScope(fileRelPath: String, contentRoots: List<Pair<Module, VirtualFile>>): ReadResult? {
    if (fileRelPath.isEmpty()) return null
    for ((module, root) in contentRoots) {
      val file = root.findFileByRelativePath(fileRelPath)
      if (file != null && !file.isDirectory) {
        val parent = file.parent ?: continue
        val sdk = GoSdkService.getInstance(project).getSdk(module)
        // For "cmd/main.go", the command runs in the cmd directory with the target "./main.go" and
        // the tab label "main.go".
        if (sdk.isValid) return ReadResult(module, sdk, parent, "./${file.name}", file.name)
      }
    }
    return null
  }
}

fun parseEnvVars(envText: String): Map<String, String> = EnvVariables.parseFromText(envText).envs

fun rerunEscapeAnalysis(project: Project) {
  val tw = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization") ?: return
  // the non-closeable content is the one hosting the tool window panel
  val panel = tw.contentManager.contents.firstOrNull { !it.isCloseable }?.component ?: return
  // Passing true marks this as a rerun, which is also how the enabled category types are chosen.
  findToolWindowPanel(panel)?.runEscapeAnalysis(true)
}

/**
 * Searches depth-first in child order and returns the first panel it finds, or null when the tree
 * holds none.
 */
private fun findToolWindowPanel(component: Component): GoEscapeAnalysisToolWindowPanel? {
  if (component is GoEscapeAnalysisToolWindowPanel) return component
  if (component is Container) {
    for (child in component.components) {
      val result = findToolWindowPanel(child)
      if (result != null) return result
    }
  }
  return null
}
