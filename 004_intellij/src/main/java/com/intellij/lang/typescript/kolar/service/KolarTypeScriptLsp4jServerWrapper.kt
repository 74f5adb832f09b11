/*
 * Wraps an lsp4j language server so text document requests go through a proxy built once at
 * construction. Custom TypeScript server commands and API session initialization are forwarded
 * unchanged to the delegate. Subclasses supply a different proxy by overriding the factory method.
 */
package com.intellij.lang.typescript.kolar.service

import com.google.gson.JsonElement
import com.intellij.lang.typescript.lsp.JSFrameworkLsp4jServer
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.services.LanguageServer
import org.eclipse.lsp4j.services.TextDocumentService
import java.util.concurrent.CompletableFuture

open class KolarTypeScriptLsp4jServerWrapper(
  delegate: LanguageServer,
  project: Project,
) : Lsp4jServerWrapper(delegate), JSFrameworkLsp4jServer {
  private val kolarLspTextDocumentServiceProxy: KolarTypeScriptLspTextDocumentServiceProxy =
    createTextDocumentServiceProxy(delegate, project)

  override fun getTextDocumentService(): TextDocumentService {
    return kolarLspTextDocumentServiceProxy
  }

  /**
   * Runs from the property initializer during base construction, so an override executes before
   * the subclass's own properties are initialized.
   */
  protected open fun createTextDocumentServiceProxy(
    delegate: LanguageServer,
    project: Project,
  ): KolarTypeScriptLspTextDocumentServiceProxy =
    KolarTypeScriptLspTextDocumentServiceProxy(delegate, project)

  /**
   * The delegate must also implement JSFrameworkLsp4jServer, or this cast throws.
   */
  override fun handleCustomTsServerCommand(params: JSFrameworkLsp4jServer.LspCustomTypeScriptCommandRequest): CompletableFuture<JsonElement> {
    return (delegate as JSFrameworkLsp4jServer).handleCustomTsServerCommand(params)
  }

  override fun handleInitializeAPISession(params: JSFrameworkLsp4jServer.LspCustomInitializeAPISessionRequest): CompletableFuture<JsonElement> {
    return (delegate as JSFrameworkLsp4jServer).handleInitializeAPISession(params)
  }
}
