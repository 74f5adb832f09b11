// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.config

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The import edges of a set of files: which files each file imports, and where the set starts. */
interface JSFileImports {
  val project: Project

  fun getOutFiles(file: VirtualFile): List<VirtualFile>

  fun getOutFiles(file: VirtualFile, consumer: (VirtualFile) -> Unit)

  fun getRootFiles(contextFile: VirtualFile): Set<VirtualFile>

  /** Resolved paths are kept until [stopCaching]. */
  fun startCaching()

  fun stopCaching()
}

/** Import edges whose paths resolve through [myResolver] against [myResolveContext]. */
abstract class JSFileImportsBase(
  override val project: Project,
  protected val myResolveContext: VirtualFile?,
  protected val myResolver: JSImportResolver,
) : JSFileImports {
  constructor(project: Project, config: JSConfig) : this(project, config.configFile.parent, JSImportResolver())

  @Volatile
  private var cache: MutableMap<Pair<String, String>, VirtualFile?>? = null

  /** The file [path] points at from [contextFile], or null when it resolves to none. */
  fun resolveFile(path: String, contextFile: VirtualFile): VirtualFile? {
    val current = cache ?: return myResolver.resolve(path, contextFile)
    return current.getOrPut(path to contextFile.path) { myResolver.resolve(path, contextFile) }
  }

  override fun startCaching() {
    cache = java.util.Collections.synchronizedMap(HashMap())
  }

  override fun stopCaching() {
    cache = null
  }

  override fun equals(other: Any?): Boolean =
    other is JSFileImportsBase && other.javaClass == javaClass && other.project == project && other.myResolveContext == myResolveContext

  override fun hashCode(): Int = java.util.Objects.hash(project, myResolveContext)
}
