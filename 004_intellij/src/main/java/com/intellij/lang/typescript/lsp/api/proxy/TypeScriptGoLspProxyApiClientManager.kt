/*
 * Keeps one proxy API client per LSP client, started from the session parameters that the
 * TypeScript LSP server returns. getApiClient registers a one-time server state listener and
 * reuses a finished, live client when there is one. Otherwise it gets session parameters through
 * an ApiSessionHandler and starts the proxy on the IO dispatcher, waiting up to five seconds. Both
 * maps are keyed by LspClient, and shutdownClient clears both entries before waiting a bounded
 * time for the proxy to shut down. Shutdown happens when the server reaches a shutdown state or
 * when the given Disposable is disposed.
 */
package com.intellij.lang.typescript.lsp.api.proxy

import com.google.gson.JsonElement
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.lang.typescript.lsp.TypeScriptGoPackageKind
import com.intellij.lang.typescript.lsp.getTypeScriptGoPackageInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.util.ProgressIndicatorUtilsCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.api.LspClientManagerListener
import com.intellij.platform.lsp.api.LspServerState
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Starts a proxy API client per LSP client once the LSP server has provided API session parameters,
 * and shuts it down when the LSP server stops or the manager is disposed.
 */
class TypeScriptGoLspProxyApiClientManager(
  private val project: Project,
  private val cs: CoroutineScope,
  private val disposable: Disposable,
) : TypeScriptGoLspApiService.TypeScriptGoLspApiClientManager {

  companion object {
    internal val log = Logger.getInstance(TypeScriptGoLspProxyApiClientManager::class.java)
  }

  /**
   * Each handler holds the server's session request, so parameters are requested once per client
   * until shutdownClient removes the handler.
   */
  private val apiSessionHandlers = ConcurrentHashMap<LspClient, ApiSessionHandler>()
  /**
   * Deferred values let concurrent callers share one start through computeIfAbsent; a completed
   * null means no proxy could be built for the package layout.
   */
  private val apiClients = ConcurrentHashMap<LspClient, Deferred<TypeScriptGoLspProxyApiClient?>>()

  /**
   * The flag makes ensureLspStateListenerAdded register its listener only once per manager.
   */
  private val stateListenerAdded = AtomicBoolean(false)

  init {
    Disposer.register(disposable) {
      // Keys are taken one at a time because shutdownClient removes entries while the loop runs;
      // the break covers the map emptying between the check and firstOrNull.
      while (apiClients.isNotEmpty()) {
        val client = apiClients.keys.firstOrNull() ?: break
        shutdownClient(client, "Disposed")
      }
    }
  }

  /**
   * This lookup does not suspend and never starts a client: it returns one only if its start
   * already completed with a live, non-null client.
   */
  override fun getRunningApiClient(client: LspClient): TypeScriptGoLspApiService.TypeScriptGoApiClient? {
    return apiClients[client]?.takeIf { it.isCompleted }?.getCompleted()?.takeIf { it.isAlive }
  }

  override suspend fun getApiClient(client: LspClient): TypeScriptGoLspApiService.TypeScriptGoApiClient? {
    ensureLspStateListenerAdded()

    val apiClient = apiClients[client]
    if (apiClient?.isCompleted == true) {
      apiClient.getCompleted()?.takeIf { it.isAlive }?.let { return it }
    }

    // A new handler begins its session request at construction, so the first call for a client
    // triggers it.
    val apiSessionHandler = apiSessionHandlers.computeIfAbsent(client) { ApiSessionHandler(it) }

    val lspResponse = apiSessionHandler.getLspResponse() ?: return null

    val proxyClientDeferred = apiClients.computeIfAbsent(client) {
      cs.async(Dispatchers.IO) {
        try {
          startProxyClient(lspResponse)
        }
        catch (e: Exception) {
          // A failed start is dropped from the map before rethrowing, so the next getApiClient
          // call retries instead of getting the same failed deferred.
          apiClients.remove(client)
          throw e
        }
      }
    }

    // Ref separates a finished start from a timeout: a null client gives Ref(null) and no log,
    // while a timeout gives null and logs an error.
    val proxyClient = withTimeoutOrNull(5.seconds) { Ref(proxyClientDeferred.await()) } ?: run {
      log.error("Failed to start proxy client in 5s")
      null
    }

    return proxyClient?.get()?.takeIf { it.isAlive }
  }

  private fun startProxyClient(response: JsonElement): TypeScriptGoLspProxyApiClient? {
    // The response must be a JSON object with a string "pipe" member; otherwise this throws, and
    // the caller's catch removes the entry.
    val pipe = response.asJsonObject.get("pipe").asString

    val serviceDir = TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectory()
    val pkgInfo = getTypeScriptGoPackageInfo(serviceDir)
    // NativePreviewPackage looks for a sibling "native-preview" directory and
    // LocallyClonedAndBuilt looks under "_packages/native-preview"; NoSpte returns null without
    // logging, and any other kind, including a null pkgInfo, logs an error.
    val tsGoPackageDir = when (pkgInfo?.kind) {
      TypeScriptGoPackageKind.NativePreviewPackage -> {
        pkgInfo.packageDir.parent.findChild("native-preview")?.path
      }
      TypeScriptGoPackageKind.LocallyClonedAndBuilt -> {
        pkgInfo.packageDir.findFileByRelativePath("_packages/native-preview")?.path
      }
      TypeScriptGoPackageKind.NoSpte -> {
        return null
      }
      else -> {
        log.error("Wrong pkgInfo kind - ${pkgInfo?.kind}")
        return null
      }
    } ?: run {
      log.error("Failed to find `native-preview` directory for  $pkgInfo")
      return null
    }
    // pkgInfo cannot be null here, because a null kind falls into the else branch and returns.
    val tsGoExecLibDir = pkgInfo.binaryExecutable.parent.path

    val proxyScript = JSPluginPathManager.getPluginResource(
      TypeScriptGoLspProxyApiClientManager::class.java,
      "ts-go-proxy/index.js",
      "JavaScriptLanguage/javascript-backend/plugin-resources")

    val coroutineScopeName = "${TypeScriptGoLspProxyApiClient::class.simpleName!!}(pipe=$pipe)"
    // A child scope of cs ties the proxy's coroutines to the manager's scope, and the pipe in its
    // name identifies it.
    val clientScope = cs.childScope(coroutineScopeName)

    val client = TypeScriptGoLspProxyApiClient(clientScope, project, pipe, proxyScript, tsGoExecLibDir, tsGoPackageDir)
    client.start()
    return client
  }

  private fun ensureLspStateListenerAdded() {
    val firstAccessAfterCreate = stateListenerAdded.compareAndSet(false, true)
    if (!firstAccessAfterCreate) return

    LspClientManager.getInstance(project).addListener(
      object : LspClientManagerListener {
        override fun fileOpened(lspClient: LspClient, file: VirtualFile) = Unit
        override fun fileEdited(lspClient: LspClient, file: VirtualFile) = Unit
        // Only the two shutdown states stop the proxy; all other state changes are ignored.
        override fun serverStateChanged(lspClient: LspClient) {
          when {
            lspClient.state == LspServerState.ShutdownNormally -> shutdownClient(lspClient, "LSP server state changed to ${lspClient.state}")
            lspClient.state == LspServerState.ShutdownUnexpectedly -> shutdownClient(lspClient, "LSP server state changed to ${lspClient.state}")
          }
        }
      }, disposable)
  }

  private fun shutdownClient(server: LspClient, reason: String) {
    // The session parameters belong to the stopped server, so a restarted one gets a new session.
    apiSessionHandlers.remove(server)
    val clientDeferred = apiClients.remove(server) ?: return ;
    // awaitWithCheckCanceled blocks the calling thread, so the wait is capped at 500 ms on the EDT
    // and 5 s elsewhere; past the cap, the wait ends without waiting for shutdown to finish.
    val isEDT = ApplicationManager.getApplication().isDispatchThread
    ProgressIndicatorUtilsCore.awaitWithCheckCanceled(GlobalScope.async(Dispatchers.IO) {
      val timeout = if (isEDT) 500.milliseconds else 5.seconds
      withTimeoutOrNull(timeout) {
        clientDeferred.await()?.shutdown(reason, error = null)
      }
    }.asCompletableFuture())
  }

  inner class ApiSessionHandler(val client: LspClient) {
    /**
     * The request is started when the handler is built, and its result is reused by every later
     * getLspResponse call.
     */
    var executorRequest = cs.async(Dispatchers.IO) {
      createExecutorRequest(this@ApiSessionHandler)
    }

    suspend fun getLspResponse(): JsonElement? {
      if (executorRequest.isCompleted) {
        // Once completed, the stored value is returned as is, with no check and no logging.
        return executorRequest.getCompleted().get()
      }

      // On timeout, Ref(null) sends the call down the failure branch, while the request itself
      // keeps running, so a later call can still get its result.
      val response = (withTimeoutOrNull(5.seconds) {
        executorRequest.await()
      } ?: run {
        log.error("Failed to initialize API session in 5s")
        Ref(null)
      }).get()

      // Only a JSON object is accepted, because startProxyClient reads the pipe member from it.
      if (response != null && response.isJsonObject) {
        log.info("Got API session parameters from TypeScript LSP server: $response")
        return response
      } else {
        log.error("Failed to initialize API session with TypeScript LSP")
        return null
      }
    }
  }
}
