/*
 * Routes every read and write of GoOptimizedImportsState through trackedGoFile. As a result,
 * imports are read or stored only for a valid Go file that is open in an editor, in a project
 * where both the registry flag and the on-the-fly optimize-imports setting are on. Opening or
 * closing a file resets its entry through the listener callbacks.
 */
package com.selradex.codeInsight.imports

import com.selradex.psi.GoFile
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/**
 * Tracks imports produced by on-the-fly optimization for Go files open in the editor.
 * The stored imports of a file are cleared whenever it is opened or closed.
 */
class GoOptimizedImportsTracker : FileEditorManagerListener {
  override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
    GoOptimizedImportsState.getInstance(source.project).clear(file)
  }

  override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
    GoOptimizedImportsState.getInstance(source.project).clear(file)
  }

  companion object {
    @JvmStatic
    fun getOptimizedImports(file: PsiFile): Set<GoImport> {
      // A file that fails the tracking checks reads as having no recorded imports.
      val goFile = file.trackedGoFile() ?: return emptySet()
      return GoOptimizedImportsState.getInstance(file.project).getOptimizedImports(goFile)
    }

    @JvmStatic
    fun addOptimizedImports(file: PsiFile, imports: Set<GoImport>) {
      // An empty set returns before any lookup of the file or project service.
      if (imports.isEmpty()) return

      val goFile = file.trackedGoFile() ?: return
      GoOptimizedImportsState.getInstance(file.project).addOptimizedImports(goFile, imports)
    }

    @JvmStatic
    fun removeOptimizedImport(file: PsiFile, goImport: GoImport) {
      val goFile = file.trackedGoFile() ?: return
      GoOptimizedImportsState.getInstance(file.project).removeOptimizedImport(goFile, goImport)
    }

    private fun PsiFile.trackedGoFile(): VirtualFile? {
      val goFile = this as? GoFile ?: return null
      if (!goFile.project.isEnabled()) return null

      val virtualFile = goFile.virtualFile ?: return null
      if (!virtualFile.isValid) return null
      // Requiring the file to be open limits stored entries to files whose editor open and close
      // events reset them.
      if (!FileEditorManager.getInstance(goFile.project).isFileOpen(virtualFile)) return null

      return virtualFile
    }

    private fun Project.isEnabled(): Boolean {
      // Both the registry key and the project's optimize-imports-on-the-fly setting must be true
      // for anything to be tracked.
      return Registry.`is`("go.optimized.imports.tracker.enabled") && GoImportsSettings.getInstance(this).isOptimizeImportsOnTheFly
    }
  }
}
