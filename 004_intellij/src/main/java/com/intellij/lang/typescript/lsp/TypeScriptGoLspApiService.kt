package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.lsp.api.proxy.TypeScriptGoLspProxyApiClientManager
import com.intellij.lang.typescript.lsp.api.upstream.TypeScriptGoLspUpstreamApiClientManager
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.lsp.api.LspClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * The typed API beside a TypeScript-Go LSP server: one API client per LSP client, made by the
 * upstream manager (the server's own API over a socket) or, when the registry asks, by the proxy
 * manager (a node process in between).
 */
@Service(Service.Level.PROJECT)
class TypeScriptGoLspApiService(private val project: Project, private val cs: CoroutineScope) : Disposable {
  /** Talks to one API session. */
  interface TypeScriptGoApiClient {
    val deserializerService: TypeScriptGoLspApiDeserializerService
    fun requestApi(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>): Deferred<out JsonElement?>
  }

  /** Turns API results into compiler objects. */
  interface TypeScriptGoLspApiDeserializerService {
    fun deserializeType(typeObj: JsonObject, typeEvalSupport: TypeScriptServiceEvaluationSupportBase): Type?
    fun deserializeObjectProperties(propertiesObj: JsonObject, typeEvalSupport: TypeScriptServiceEvaluationSupportBase): Type
    fun deserializeSymbol(symbolObj: JsonObject, checkerContext: TypeScriptServerTypeCheckerContext): Symbol
  }

  /** Starts, hands out and shuts down the API clients of LSP clients. */
  interface TypeScriptGoLspApiClientManager {
    fun getRunningApiClient(client: LspClient): TypeScriptGoApiClient?
    suspend fun getApiClient(server: LspClient): TypeScriptGoApiClient?
  }

  val isEnabled: Boolean
    get() = Registry.`is`("typescript.ts-go.api.enabled")

  private val manager: TypeScriptGoLspApiClientManager by lazy {
    if (Registry.`is`("typescript.ts-go.api.proxy")) TypeScriptGoLspProxyApiClientManager(project, cs, this)
    else TypeScriptGoLspUpstreamApiClientManager(project, cs, this)
  }

  fun getRunningApiClient(client: LspClient): TypeScriptGoApiClient? = if (isEnabled) manager.getRunningApiClient(client) else null

  suspend fun getApiClient(client: LspClient): TypeScriptGoApiClient? = if (isEnabled) manager.getApiClient(client) else null

  override fun dispose() {}
}
