/*
 * Abstract base for Kolar TypeScript language-server clients. It hooks into lsp4j server creation
 * by wrapping the server in KolarTypeScriptLsp4jServerWrapper with the project. It resolves server
 * URIs to generated service files when the transpiler knows a source script for the path.
 * Subclasses must supply a Kolar command executor.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarSourceScript
import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.lsp.TypeScriptLspClientDescriptor
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.connector.Lsp4jServerWrapperCreator
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.services.LanguageServer

abstract class KolarTypeScriptLspClientDescriptor(
  project: Project,
  @NlsSafe presentableName: String
): TypeScriptLspClientDescriptor(project, presentableName),Lsp4jServerWrapperCreator {
  override fun wrapLsp4jServer(lsp4jServer: LanguageServer): Lsp4jServerWrapper {
    return KolarTypeScriptLsp4jServerWrapper(lsp4jServer, project)
  }

  override fun findFileByUri(fileUri: String): VirtualFile? {
    val path = normalizeLspUriForIde(fileUri)

    val transpilerService = project.service<KolarTranspilerService>()

    // The script lookup by normalized path runs as a non-blocking read action, but
    // executeSynchronously makes the caller wait for its result.
    val sourceScript = ReadAction.nonBlocking<KolarSourceScript?> {
      transpilerService.scripts.get(path)
    }.executeSynchronously()

    // Prefer the generated service file of a known source script
    sourceScript?.serviceScript?.serviceVirtualFile?.let {
      return it
    }

    // Reached when no script is registered under the path, or the script has no service script or
    // service virtual file.
    return super.findFileByUri(fileUri)
  }

  /**
   * The narrowed return type means every subclass must provide the Kolar executor, which handles
   * offset and diagnostic mapping.
   */
  abstract override fun createCommandExecutor(client: LspClientImpl, commandCoroutineScope: CoroutineScope): KolarTypeScriptLspClientCommandExecutor
}
