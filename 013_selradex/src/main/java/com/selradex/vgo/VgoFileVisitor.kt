/*
 * Walks a directory tree and collects each file whose name is in the given set. Symlinks are not
 * followed, and directories named vendor or marked excluded by the project index are not entered.
 * findFiles builds a visitor, runs the recursive walk from the root and returns the gathered list.
 */
package com.selradex.vgo

import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class VgoFileVisitor(project: Project, private val fileNamesToFind: Collection<String>)
  : VirtualFileVisitor<Any>(NO_FOLLOW_SYMLINKS) {
  private val result: MutableList<VirtualFile> = mutableListOf()
  private val fileIndex = ProjectFileIndex.getInstance(project)

  override fun visitFileEx(file: VirtualFile): Result {
    // Stops the walk when the surrounding operation is cancelled.
    ProgressManager.checkCanceled()
    val name = file.name
    if (file.isDirectory) {
      // vendor and excluded directories are not searched
      return if (name == "vendor" || isExcluded(file)) SKIP_CHILDREN else CONTINUE
    }
    // Matching is by exact file name; directories returned earlier and are never collected.
    if (fileNamesToFind.contains(name)) {
      result.add(file)
    }
    return CONTINUE
  }

  /**
   * Reading the project file index needs a read action, so this blocks until one is granted.
   */
  private fun isExcluded(file: VirtualFile): Boolean = runReadActionBlocking { fileIndex.isExcluded(file) }

  companion object {
    fun findFiles(project: Project, fileNamesToFind: Collection<String>, root: VirtualFile): Collection<VirtualFile> {
      val visitor = VgoFileVisitor(project, fileNamesToFind)
      VfsUtilCore.visitChildrenRecursively(root, visitor)
      return visitor.result
    }
  }
}
