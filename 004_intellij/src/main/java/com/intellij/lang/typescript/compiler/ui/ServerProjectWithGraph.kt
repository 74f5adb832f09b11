package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse

/** A project the TypeScript server holds, with the IDE's import graph of the same config when there is one. */
data class ServerProjectWithGraph(
  val serverInfo: TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo?,
  val configGraph: JSImportGraph?,
)
