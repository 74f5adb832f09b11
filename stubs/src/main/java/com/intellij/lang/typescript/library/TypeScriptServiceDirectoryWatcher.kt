// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.library

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Where the TypeScript service's package lies: the package path of the settings, else the project's
 * node_modules/typescript, else its node_modules/@typescript/native-preview.
 */
class TypeScriptServiceDirectoryWatcher private constructor(private val project: Project) {
  fun calcServiceDirectory(): String {
    TypeScriptCompilerSettings.getSettings(project).typeScriptPackagePath.takeIf { it.isNotBlank() }?.let { return it }
    val nodeModules = Path.of(project.basePath ?: "").resolve("node_modules")
    val candidates = listOf(nodeModules.resolve("typescript"), nodeModules.resolve("@typescript").resolve("native-preview"))
    return (candidates.firstOrNull { Files.isDirectory(it) } ?: candidates.first()).toString()
  }

  private val listeners = java.util.concurrent.CopyOnWriteArrayList<Runnable>()

  /** [listener] runs when the service directory may have changed. */
  fun addListener(listener: Runnable) {
    listeners.add(listener)
  }

  /** The stand-in reads the disk directly, so there is nothing to refresh first. */
  fun calcServiceDirectoryAndRefresh(): String? = calcServiceDirectory()

  companion object {
    private val watchers = ConcurrentHashMap<Project, TypeScriptServiceDirectoryWatcher>()

    @JvmStatic
    fun getService(project: Project): TypeScriptServiceDirectoryWatcher = watchers.computeIfAbsent(project) { TypeScriptServiceDirectoryWatcher(it) }
  }
}
