/*
 * A base descriptor for project-wide TypeScript LSP clients that swaps in
 * TypeScriptLspClientCommandExecutor as the command executor. The executor is built from the
 * client and its command coroutine scope.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.ProjectWideLspClientDescriptor
import com.intellij.platform.lsp.impl.LspClientImpl

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.annotations.ApiStatus

/**
 * TypeScriptLspDocumentAdapter recognises its servers by checking for this type.
 */
abstract class TypeScriptLspClientDescriptor(
  project: Project,
  presentableName: String,
) : ProjectWideLspClientDescriptor(project, presentableName) {
  @ApiStatus.Internal
  override fun createCommandExecutor(client: LspClientImpl, commandCoroutineScope: CoroutineScope): TypeScriptLspClientCommandExecutor {
    return TypeScriptLspClientCommandExecutor(client, commandCoroutineScope)
  }
}
