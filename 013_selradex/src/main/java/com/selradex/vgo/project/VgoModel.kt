package com.selradex.vgo.project

import com.selradex.vgo.GoListOutputParser
import com.intellij.openapi.vfs.VirtualFile

/** A Go module or a Go workspace of the project, found at [root]. */
interface VgoModuleOrWorkspace {
  val root: VirtualFile
}

/** A module of the build list that `go list -m -json all` printed. */
interface VgoDependency {
  val importPath: String
  val version: String?
  /** The folder the module's sources are in; null when go has not downloaded it. */
  val root: VirtualFile?
  val goVersion: String?
  /** The module a `replace` directive put in its place. */
  val replace: VgoDependency?
}

/** A [VgoDependency] as go reported it. */
data class VgoDependencyImpl(
  override val importPath: String,
  override val version: String?,
  override val root: VirtualFile?,
  override val goVersion: String?,
  override val replace: VgoDependency?,
  val isIndirect: Boolean = false,
) : VgoDependency

/** A Go module of the project: the folder of a go.mod, its module path, its go version and the modules it needs. */
sealed class VgoModule(override val root: VirtualFile, val importPath: String, val goVersion: String?) : VgoModuleOrWorkspace {
  abstract val dependencies: Collection<VgoDependency>

  override fun equals(other: Any?): Boolean =
    other is VgoModule && other.javaClass == javaClass && other.root == root && other.importPath == importPath &&
    other.goVersion == goVersion && other.dependencies == dependencies

  override fun hashCode(): Int = (root.hashCode() * 31 + importPath.hashCode()) * 31 + goVersion.hashCode()

  override fun toString(): String = "$importPath (${root.path})"
}

/** A module used on its own (no go.work above it). */
class VgoStandaloneModule(root: VirtualFile, importPath: String, goVersion: String?, override val dependencies: Collection<VgoDependency>) :
  VgoModule(root, importPath, goVersion) {
  /** A module whose dependencies are not known. */
  constructor(root: VirtualFile, importPath: String) : this(root, importPath, null, emptyList())
}

/** A main module of a Go workspace; it shares the workspace's build list. */
class VgoWorkspaceModule(root: VirtualFile, importPath: String, goVersion: String?, val workspace: VgoWorkspace) :
  VgoModule(root, importPath, goVersion) {
  override val dependencies: Collection<VgoDependency> get() = workspace.dependencies
}

/** A Go workspace: the folder of a go.work, its main modules and their shared build list. */
class VgoWorkspace(buildList: GoListOutputParser.BuildList, val goWork: VirtualFile) : VgoModuleOrWorkspace {
  override val root: VirtualFile = goWork.parent
  val mainModules: List<VgoDependency> = buildList.mainModules
  val dependencies: List<VgoDependency> = buildList.dependencies

  override fun equals(other: Any?): Boolean =
    other is VgoWorkspace && other.goWork == goWork && other.mainModules == mainModules && other.dependencies == dependencies

  override fun hashCode(): Int = goWork.hashCode()

  override fun toString(): String = "workspace ${root.path}"
}
