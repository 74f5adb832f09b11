/*
 * Holds the passes and absolute package paths for a `go fix` run and turns them into the command's
 * working directory and package arguments. commandPaths normalizes and sorts the paths, folds them
 * to their deepest shared ancestor and rewrites each path relative to it. resolveModule maps each
 * path to its IDE module inside a read action and returns a module only when every path resolves
 * and all paths agree on one.
 */
package com.intellij.go.fix.execution

import com.selradex.log.logPath
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import java.nio.file.Path

internal data class GoFixArgs(
  val passes: Set<GoFixPass>,
  val packagePaths: Set<Path>,
) {
  init {
    require(packagePaths.all { it.isAbsolute }) { "Go package paths must be absolute" }
  }

  /**
   * Runs from the lowest common ancestor of the package paths and passes each package relative to it.
   */
  internal fun commandPaths(): GoFixCommandPaths {
    require(packagePaths.isNotEmpty()) { "Go package paths must not be empty" }

    val normalizedPackagePaths = packagePaths
      .map { it.toAbsolutePath().normalize() }
      .sortedBy { it.toString() }
    // For /a/b/c and /a/b/d the working directory is /a/b and the parameters become ./c and ./d.
    val workingDirectory = lowestCommonAncestor(normalizedPackagePaths)
    val packagePathParameters = normalizedPackagePaths.map { packagePath ->
      toPackagePathParameter(workingDirectory.relativize(packagePath))
    }

    return GoFixCommandPaths(workingDirectory, packagePathParameters)
  }

  /**
   * @return null when any target module cannot be resolved, or the targets resolve to multiple modules.
   */
  suspend fun resolveModule(project: Project): Module? {
    val modules = readAction {
      packagePaths.map { findPackageModule(project, it) }
    }
    // One unresolved path rejects the whole set, even when the other paths resolve.
    if (modules.any { it == null }) return null

    val resolvedModules = modules.filterNotNull().toSet()
    if (resolvedModules.size > 1) {
      val moduleNames = resolvedModules.map { it.name }.sorted()
      val loggedPackagePaths = packagePaths.map { logPath(it.toString(), project) }.sorted()
      LOG.debug {
        "Cannot resolve `go fix` module because package paths resolve to multiple modules: modules=$moduleNames; packagePaths=$loggedPackagePaths"
      }
      return null
    }
    // After the size check the set holds one module, or none when there are no package paths,
    // giving null.
    return resolvedModules.singleOrNull()
  }

  private fun findPackageModule(project: Project, packagePath: Path): Module? {
    val packageFile = VirtualFileManager.getInstance().findFileByNioPath(packagePath)
    if (packageFile == null) {
      LOG.debug { "Cannot resolve `go fix` package path: ${logPath(packagePath.toString(), project)}" }
      return null
    }
    val module = ModuleUtilCore.findModuleForFile(packageFile, project)
    if (module == null) {
      LOG.debug { "Cannot find module for `go fix` package path: ${logPath(packagePath.toString(), project)}" }
    }
    return module
  }

  private fun lowestCommonAncestor(paths: List<Path>): Path =
    paths.drop(1).fold(paths.first()) { common, next ->
      var cursor = common
      // Path.startsWith compares whole name elements, so /a/bc does not count as being under /a/b.
      while (!next.startsWith(cursor)) {
        // The parent becomes null only at a root, which happens when the paths share no ancestor,
        // such as paths on different roots.
        cursor = requireNotNull(cursor.parent) { "Go package paths must have a common ancestor: $paths" }
      }
      cursor
    }

  private fun toPackagePathParameter(path: Path): String {
    val pathString = path.toString()
    if (pathString.isEmpty()) {
      // A package equal to the working directory relativizes to an empty path and is passed as the
      // current directory.
      return "."
    }
    // The leading dot and separator make the argument an explicit relative path, for example ./c.
    return ".${path.fileSystem.separator}$pathString"
  }

  companion object {
    private val LOG: Logger = logger<GoFixArgs>()
  }
}
