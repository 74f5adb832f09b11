package com.intellij.lang.typescript.lsp

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.application
import java.nio.file.Path

/** The TypeScript-Go fork build that lives in the IDE's own directory, used when the registry asks for it. */
@Service(Service.Level.APP)
class TypeScriptGoEmbeddedService {
  companion object {
    fun get(): TypeScriptGoEmbeddedService = application.service<TypeScriptGoEmbeddedService>()
  }

  fun getTargetPath(): Path = PathManager.getSystemDir().resolve("typescript-go").resolve("ts-go-embedded")

  /** The folder of the embedded build, created first when [createIfNotExists]. */
  fun getTargetPath(createIfNotExists: Boolean): Path =
    getTargetPath().also { if (createIfNotExists) java.nio.file.Files.createDirectories(it) }

  /** The version in the embedded build's package.json, or "" when there is none. */
  fun getVersion(): String = com.intellij.javascript.nodejs.util.NodePackage(getTargetPath()).version?.rawVersion ?: ""

  /** The embedded build ships with the IDE rather than from a registry: nothing to fetch, the job is done at once. */
  fun launchDownloadEmbeddedTSGo(@Suppress("UNUSED_PARAMETER") project: Project): kotlinx.coroutines.Job = kotlinx.coroutines.Job().apply { complete() }

  fun isUseEmbeddedTsGo(@Suppress("UNUSED_PARAMETER") project: Project): Boolean =
    Registry.`is`("typescript.ts-go.embedded") && getBinaryExecutable(getTargetPath()) != null
}
