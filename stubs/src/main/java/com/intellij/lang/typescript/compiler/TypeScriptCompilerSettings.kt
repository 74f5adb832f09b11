// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.compiler

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** The project's TypeScript settings. */
class TypeScriptCompilerSettings {
  /** Whether types come from the TypeScript service rather than the IDE's own engine. */
  @Volatile
  var useTypesFromServer: Boolean = false

  /** The TypeScript package the service runs; empty means the project's node_modules. */
  @Volatile
  var typeScriptPackagePath: String = ""

  companion object {
    private val settings = ConcurrentHashMap<Project, TypeScriptCompilerSettings>()

    @JvmStatic
    fun getSettings(project: Project): TypeScriptCompilerSettings = settings.computeIfAbsent(project) { TypeScriptCompilerSettings() }
  }
}
