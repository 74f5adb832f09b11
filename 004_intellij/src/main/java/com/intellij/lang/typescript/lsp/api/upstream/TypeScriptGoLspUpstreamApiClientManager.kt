/*
 * Keeps at most one TypeScript Go API client per LSP client, creating it lazily through a custom
 * session request whose reply names a session id and a pipe to connect to. Entries are Deferred
 * values in a concurrent map, so simultaneous callers share one creation. A project listener,
 * added on the first getApiClient call, forwards file open and edit events to finished clients. It
 * also removes and shuts down a client when its server stops. Disposal shuts down every remaining
 * client.
 */
package com.intellij.lang.typescript.lsp.api.upstream

import com.intellij.lang.typescript.lsp.JSFrameworkLsp4jServer
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoApiClient
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoLspApiClientManager
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.api.LspClientManagerListener
import com.intellij.platform.lsp.api.LspServerState
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class TypeScriptGoLspUpstreamApiClientManager(
  private val project: Project,
  internal val cs: CoroutineScope,
  private val disposable: Disposable,
) : TypeScriptGoLspApiClientManager {
  /**
   * A completed Deferred holding null means the session could not start; that null stays cached
   * until the entry is removed.
   */
  private val apiClients = ConcurrentHashMap<LspClient, Deferred<TypeScriptGoUpstreamApiClientImpl?>>()
  private val stateListenerAdded = AtomicBoolean(false)

  init {
    Disposer.register(disposable) {
      // The first key is read again on each pass because shutdownClient removes the entry; break
      // covers the map emptying concurrently.
      while (apiClients.isNotEmpty()) {
        val client = apiClients.keys.firstOrNull() ?: break
        shutdownClient(client, "Disposed")
      }
    }
  }

  /**
   * Never suspends: it returns null while creation is still pending, when creation yielded null,
   * or once the client is shut down.
   */
  override fun getRunningApiClient(client: LspClient): TypeScriptGoApiClient? {
    val clientDeferred = apiClients[client] ?: return null

    val clientInstance = if (clientDeferred.isCompleted) {
      clientDeferred.getCompleted()
    }
    else {
      null
    }

    return clientInstance?.takeIf { !it.isShutdown.get() }
  }

  override suspend fun getApiClient(server: LspClient): TypeScriptGoApiClient? {
    ensureLspStateListenerAdded()

    // One API session per LSP client, created lazily on first request
    val clientDeferred = apiClients.computeIfAbsent(server) {
      cs.async(Dispatchers.IO) {
        val response = TypeScriptLspClientCommandExecutor.tsSendRequest(server, "custom/initializeAPISession") {
          (it as JSFrameworkLsp4jServer).handleInitializeAPISession(JSFrameworkLsp4jServer.LspCustomInitializeAPISessionRequest())
        } ?: return@async null

        // A missing or non-object reply yields a cached null, so later calls for this server
        // return null without retrying.
        if (!response.isJsonObject) return@async null
        val sessionId = response.asJsonObject["sessionId"].asString
        val pipe = response.asJsonObject["pipe"].asString

        val coroutineScopeName = "${TypeScriptGoApiClient::class.simpleName!!}(sessionId=${sessionId})"
        val clientScope = cs.childScope(coroutineScopeName)
        val client = TypeScriptGoUpstreamApiClientImpl(clientScope, sessionId!!, pipe!!)
        client.connect()
        client.initialize()

        return@async client
      }
    }
    val client = try {
      if (clientDeferred.isCompleted) {
        clientDeferred.getCompleted()
      }
      else {
        clientDeferred.await()
      }
    }
    catch (e: Throwable) {
      // The entry is dropped only when the Deferred itself failed. If just this caller's await was
      // cancelled, creation keeps running for others. The two-argument remove leaves a newer
      // Deferred alone.
      if (clientDeferred.isCompleted) apiClients.remove(server, clientDeferred)
      throw e
    } ?: return null

    return client.takeIf { !it.isShutdown.get() }
  }

  private fun ensureLspStateListenerAdded() {
    // compareAndSet makes registration happen once, even under concurrent first calls.
    if (!stateListenerAdded.compareAndSet(false, true)) return

    val lspServerManager = LspClientManager.getInstance(project)
    val listener = object : LspClientManagerListener {
      override fun fileOpened(lspClient: LspClient, file: VirtualFile) {
        notifyUpdatedFiles(lspClient)
      }

      override fun fileEdited(lspClient: LspClient, file: VirtualFile) {
        notifyUpdatedFiles(lspClient)
      }

      override fun serverStateChanged(lspClient: LspClient) {
        if (lspClient.state == LspServerState.ShutdownNormally || lspClient.state == LspServerState.ShutdownUnexpectedly) {
          shutdownClient(lspClient, "LSP server state changed to ${lspClient.state}")
        }
      }
    }
    lspServerManager.addListener(listener, disposable)
  }

  private fun notifyUpdatedFiles(lspServer: LspClient) {
    val clientDeferred = apiClients[lspServer] ?: return
    // Clients still being created are not notified.
    if (clientDeferred.isCompleted) {
      clientDeferred.getCompleted()?.lspUpdatedFiles()
    }
  }

  private fun shutdownClient(server: LspClient, reason: String) {
    val clientDeferred = apiClients.remove(server) ?: return

    try {
      // getCompleted throws IllegalStateException while creation is pending. In that case shutdown
      // is moved to a completion hook, which runs only if creation succeeded. A
      // CancellationException here means the creation was cancelled and there is nothing to shut
      // down.
      val clientInstance = clientDeferred.getCompleted()
      clientInstance?.shutdown(reason)
    }
    catch (e: IllegalStateException) {
      log.error(e)
      clientDeferred.invokeOnCompletion { if (it == null) clientDeferred.getCompleted()?.shutdown(reason) }
    }
    catch (e: CancellationException) {
      // ignore
    }
  }

  companion object {
    private val log = logger<TypeScriptGoLspApiService>()
  }
}
