// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.library

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Versions of the libraries a project uses. */
object JSLibraryVersionChecker {
  /** Whether the TypeScript package of the project's service is version 6 or later. */
  @JvmStatic
  fun isTS6OrGreater(project: Project, file: VirtualFile?): Boolean {
    val version = NodePackage(TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectory()).version ?: return false
    return version.major >= 6
  }
}
