/*
 * Declares two JSON-RPC requests on top of the standard server interface; each answers with raw
 * JSON that the caller reads itself.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

/** The custom requests TypeScript servers answer besides LSP. */
interface JSFrameworkLsp4jServer : LanguageServer {
  /** A tsserver protocol command and its arguments. */
  class LspCustomTypeScriptCommandRequest(val command: String, val arguments: Any?)

  /**
   * Has no fields, so the request goes out with an empty parameter object.
   */
  class LspCustomInitializeAPISessionRequest

  @JsonRequest("custom/handleCustomTsServerCommand")
  fun handleCustomTsServerCommand(params: LspCustomTypeScriptCommandRequest): CompletableFuture<JsonElement>

  @JsonRequest("custom/initializeAPISession")
  fun handleInitializeAPISession(params: LspCustomInitializeAPISessionRequest): CompletableFuture<JsonElement>
}
