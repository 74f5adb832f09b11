/*
 * Executes language-server commands for the TypeScript Go server, supplying its own command
 * factory and client state to the inherited executor. Custom tsserver commands take one of two
 * paths: when the fork check passes they go straight to the server under the command's own
 * timeout; otherwise they go through an API proxy client. On the proxy path the result or an error
 * string is wrapped in a JSON object under "response". The factory returns null for the reload,
 * open-external-project and close-external-project commands.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspClientCommandExecutor
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.impl.LspClientImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class TypeScriptGoLspClientCommandExecutor(
  client: LspClientImpl,
  commandCoroutineScope: CoroutineScope,
) : KolarTypeScriptLspClientCommandExecutor(client, commandCoroutineScope) {

  override fun createCommandFactory(): TypeScriptLspClientState.CommandFactory {
    return TypeScriptGoLspClientCommandFactory(client)
  }

  override fun createClientState(commandFactory: TypeScriptLspClientState.CommandFactory): TypeScriptLspClientState {
    return TypeScriptGoLspClientState(client, commandFactory, commandCoroutineScope)
  }

  override suspend fun handleCustomTsServerCommand(
    command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>,
    requiresNewEval: Boolean,
  ): JsonElement? {
    val goApiService = client.project.service<TypeScriptGoLspApiService>()
    // On this path withTimeoutOrNull yields null once command.timeout milliseconds pass, so a
    // timeout of 500 gives a null reply after half a second.
    if (isJetBrainsTypeScriptGoFork(client = client)) {
      return withTimeoutOrNull(command.timeout.toDuration(DurationUnit.MILLISECONDS)) {
        sendCustomTsServerCommand(command.command, command.arguments)
      }
    }
    // Both the project-level type-evaluation check and the API service flag must hold; otherwise
    // the caller gets {"response":{"error":"Unsupported configuration"}}.
    if (
      !TypeScriptGoLspService.Companion.canUseServicePoweredTypeEvaluation(client.project)
      || !goApiService.isEnabled
    ) {
      return buildResponse(null, "Unsupported configuration")
    }
    // With no API client, both arguments are null, so the reply is a "response" property with no
    // error object.
    val apiClient = goApiService.getApiClient(client) ?: return buildResponse(null, null)
    // a debugger attached to the proxy needs a much longer timeout
    val timeout =
      if (Registry.get("typescript.ts-go.type-evaluator.proxy.debug")
          .asString().startsWith("--inspect")
      ) 2.toDuration(DurationUnit.HOURS)
      else 15.toDuration(DurationUnit.SECONDS)
    // The request method is the command name prefixed with "api-proxy/", so a command "foo" is
    // sent as "api-proxy/foo".
    val response =
      TypeScriptLspClientCommandExecutor.tsSendRequest(
        client,
        "api-proxy/${command.command}",
        timeout,
      ) {
        apiClient.requestApi(command).asCompletableFuture()
      }
    // Only the proxy path reports the task as completed; the earlier returns skip this call.
    command.onServiceTaskCompleted(true)
    return buildResponse(response, null)
  }

  /**
   * A non-null error takes precedence over result and is nested as {"error": ...} under
   * "response"; otherwise result is stored under "response" unchanged.
   */
  private fun buildResponse(result: JsonElement?, error: String?): JsonObject {
    val responseObject = JsonObject()
    if (error != null) {
      val errorObject = JsonObject()
      errorObject.addProperty("error", error)
      responseObject.add("response", errorObject)
    }
    else {
      responseObject.add("response", result);
    }
    return responseObject
  }

  /**
   * Returning null for these three project operations means no server command is built for them.
   */
  private class TypeScriptGoLspClientCommandFactory(client: LspClient) : TypeScriptLspClientState.CommandFactory(client) {
    override fun createReloadProjectCommand(projectFileName: LocalFilePath): TypeScriptLspClientCommandExecutor.LspServerCommand? = null

    override fun createOpenExternalProjectCommand(projectFileName: String): TypeScriptLspClientCommandExecutor.LspServerCommand? = null

    override fun createCloseExternalProjectCommand(projectFileName: String): TypeScriptLspClientCommandExecutor.LspServerCommand? = null
  }

}
