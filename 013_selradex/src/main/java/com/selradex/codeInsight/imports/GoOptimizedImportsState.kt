/*
 * Keeps, per project, a concurrent map from each file to the set of imports recorded for it, with
 * operations to add imports, remove one import, or drop everything for a file. getOptimizedImports
 * returns a copy, so later changes to the map do not show through a set that was already returned.
 */
package com.selradex.codeInsight.imports

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.MultiMap

@Service(Service.Level.PROJECT)
class GoOptimizedImportsState {
  /**
   * The values are concurrent sets, so adding an import that is already recorded for a file keeps
   * only one copy.
   */
  private val optimizedImportsByFile = MultiMap.createConcurrentSet<VirtualFile, GoImport>()

  fun getOptimizedImports(file: VirtualFile): Set<GoImport> = optimizedImportsByFile[file].toSet()

  fun addOptimizedImports(file: VirtualFile, imports: Set<GoImport>) {
    optimizedImportsByFile.putValues(file, imports)
  }

  fun removeOptimizedImport(file: VirtualFile, goImport: GoImport) {
    optimizedImportsByFile.remove(file, goImport)
  }

  fun clear(file: VirtualFile) {
    optimizedImportsByFile.remove(file)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): GoOptimizedImportsState = project.service()
  }
}
