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

  fun isUseEmbeddedTsGo(@Suppress("UNUSED_PARAMETER") project: Project): Boolean =
    Registry.`is`("typescript.ts-go.embedded") && getBinaryExecutable(getTargetPath()) != null
}
