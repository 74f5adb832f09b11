package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.JSFileImportsImpl
import com.intellij.lang.javascript.config.JSFileInclude
import com.intellij.lang.javascript.config.JSImportResolver
import com.intellij.lang.javascript.config.JSSimpleFileInclude
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

/** Import structures of files no config includes. */
object JSFileImportsFactory {
  /** The file alone is the root; its imports resolve from its folder. */
  @JvmStatic
  fun createFileScopeImports(project: Project, file: VirtualFile): JSFileImports =
    JSFileImportsImpl(project, JSSimpleFileInclude(file, JSImportResolver()))

  /** Every script file of the project is a root; imports resolve from [file]'s folder. */
  @JvmStatic
  fun createProjectScopeImports(project: Project, file: VirtualFile): JSFileImports =
    JSFileImportsImpl(project, ProjectScopeConfig(file))

  private data class ProjectScopeConfig(private val file: VirtualFile) : JSConfig, JSFileInclude {
    override fun getConfigFile(): VirtualFile = file
    override fun getInclude(): JSFileInclude = this
    override fun accept(file: VirtualFile): Boolean = true
    override fun getRootScope(project: Project): GlobalSearchScope = GlobalSearchScope.projectScope(project)
    override fun getAdditionalRootFiles(project: Project, contextFile: VirtualFile): Collection<VirtualFile> = emptyList()
  }
}
