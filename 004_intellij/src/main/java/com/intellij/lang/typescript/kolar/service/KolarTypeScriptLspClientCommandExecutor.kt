/*
 * Sends TypeScript language-server requests for Kolar-transpiled files through the transpiler
 * service, so the server works on the generated service file while results map back to the
 * original source. For quick info, withServerOffset supplies the file and server offset that the
 * base call uses. For diagnostics, the base pull runs on the service file, and each result is
 * transformed back against the source script. Files without a full script context go to the base
 * behaviour unchanged.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor
import com.intellij.lang.typescript.lsp.TypeScriptLspClientState
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.MarkupContent

open class KolarTypeScriptLspClientCommandExecutor(
  client: LspClientImpl,
  commandCoroutineScope: CoroutineScope,
) : TypeScriptLspClientCommandExecutor(client, commandCoroutineScope) {
  /**
   * Looked up once per executor from the client's project and shared by both overridden requests.
   */
  private val transpilerService = client.project.service<KolarTranspilerService>()

  override fun createClientState(commandFactory: TypeScriptLspClientState.CommandFactory): TypeScriptLspClientState {
    // Swaps in the Kolar-specific client state, built from the same client, command factory and
    // coroutine scope.
    return KolarTypeScriptLspClientState(client, commandFactory, commandCoroutineScope)
  }

  override fun getQuickInfoAt(originalFile: VirtualFile, offset: Int): MarkupContent? {
    return transpilerService.withServerOffset(originalFile, offset) { file, serverOffset ->
      super.getQuickInfoAt(file, serverOffset)
    }
  }

  override suspend fun getPullDiagnosticsAndQuickFixes(virtualFile: VirtualFile): List<DiagnosticAndQuickFixes> {
    val (serviceScript, sourceScript) = transpilerService.getScriptContext(virtualFile)
    // Both scripts are needed for the mapping; if either is null, diagnostics are pulled for the
    // original file as is.
    if (serviceScript == null || sourceScript == null) return super.getPullDiagnosticsAndQuickFixes(virtualFile)

    return super.getPullDiagnosticsAndQuickFixes(serviceScript.serviceVirtualFile)
      .mapNotNull { transpilerService.transformDiagnosticAndQuickFixes(sourceScript, serviceScript, it) }
  }
}
