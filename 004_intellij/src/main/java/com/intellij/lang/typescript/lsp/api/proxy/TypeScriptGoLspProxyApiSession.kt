package com.intellij.lang.typescript.lsp.api.proxy

import com.google.gson.JsonElement
import com.intellij.lang.typescript.lsp.JSFrameworkLsp4jServer
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor
import com.intellij.openapi.util.Ref

/** Asks the LSP server of [handler] for the API session parameters (the pipe the proxy connects to). */
internal suspend fun createExecutorRequest(handler: TypeScriptGoLspProxyApiClientManager.ApiSessionHandler): Ref<JsonElement?> =
  Ref(TypeScriptLspClientCommandExecutor.tsSendRequest(handler.client, "custom/initializeAPISession") {
    (it as JSFrameworkLsp4jServer).handleInitializeAPISession(JSFrameworkLsp4jServer.LspCustomInitializeAPISessionRequest())
  })
