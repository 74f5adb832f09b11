// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.library

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import it.unimi.dsi.fastutil.ints.IntSet

/** The lib.d.ts files a project's TypeScript files see. */
interface TypeScriptLibraryProvider {
  val allBundledLibraries: Set<VirtualFile?>
  val allCustomLibraries: Set<VirtualFile?>
  val effectiveLibrary: TypeScriptLibraries

  fun getEffectiveLibrariesIds(): IntSet
  fun getLibrariesIds(bundled: Boolean): IntSet
  fun getCurrentLibraries(): Collection<VirtualFile?>
  fun getFileTypeRestrictedScope(moduleAndLibraryScope: GlobalSearchScope, file: VirtualFile): GlobalSearchScope
  fun isLibraryFile(file: VirtualFile?): Boolean
  fun isLibraryOrBundledLibraryFile(file: VirtualFile?): Boolean
  fun isLibraryFileName(fileName: String): Boolean
  fun findLibraryByShortName(shortLibraryName: String): VirtualFile?
  fun getPredefinedLibraries(file: VirtualFile): Set<VirtualFile?>
  fun getLibsForTarget(project: Project, target: LanguageTarget?): Set<VirtualFile?>

  companion object {
    @JvmStatic
    fun getService(project: Project): TypeScriptLibraryProvider = project.service<TypeScriptLibraryProvider>()

    /** The version of the bundled TypeScript package (its package.json), or "" when unknown. */
    @JvmStatic
    fun getVersion(project: Project?): String =
      TypeScriptLibraries().libDirectory?.parent?.let { com.intellij.javascript.nodejs.util.NodePackage(it).version?.rawVersion } ?: ""

    @JvmStatic
    fun checkLibraryFile(project: Project, file: VirtualFile): Boolean = getService(project).isLibraryOrBundledLibraryFile(file)
  }
}

/**
 * A scope narrowed for TypeScript: files of [delegate] that [isInGraph] accepts, and every file
 * outside the config when there is none.
 */
class FileTypeRestrictedScope(
  private val isInGraph: Condition<VirtualFile>,
  private val delegate: GlobalSearchScope,
  private val config: TypeScriptConfig?,
  private val project: Project,
) : GlobalSearchScope() {
  override fun contains(file: VirtualFile): Boolean = delegate.contains(file) && isInGraph.value(file)
}
