package com.selradex.vgo.project

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

/** Where the sources of Go module dependencies are, as libraries of the project. */
object VgoLibraryRootsProvider {
  /** Whether the sources of [dependency] lie under one of [contentRoots]: then they are the project's own code. */
  @JvmStatic
  fun hasRootInsideProject(dependency: VgoDependency, contentRoots: Array<VirtualFile>): Boolean {
    val root = dependency.root ?: return false
    return contentRoots.any { VfsUtilCore.isAncestor(it, root, false) }
  }
}
