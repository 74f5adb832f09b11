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

  /** Which TypeScript package the service runs. */
  @Volatile
  var versionType: TypeScriptCompilerVersionType = TypeScriptCompilerVersionType.EMBEDDED_OR_DETECTED

  /** The chosen package folder when [versionType] is SERVICE_DIRECTORY. */
  @Volatile
  var typeScriptServiceDirectory: String? = null

  /** The bundled TypeScript package: the `typescript.bundled.dir` system property, else empty. */
  val defaultTypeScriptServiceDirectory: String
    get() = System.getProperty("typescript.bundled.dir", "")

  enum class TypeScriptCompilerVersionType {
    EMBEDDED, EMBEDDED_OR_DETECTED, EMBEDDED_TS_GO, TS_GO_PROXY_RECOMMENDED_VERSION, SERVICE_DIRECTORY
  }

  companion object {
    private val settings = ConcurrentHashMap<Project, TypeScriptCompilerSettings>()

    @JvmStatic
    fun getSettings(project: Project): TypeScriptCompilerSettings = settings.computeIfAbsent(project) { TypeScriptCompilerSettings() }
  }
}
