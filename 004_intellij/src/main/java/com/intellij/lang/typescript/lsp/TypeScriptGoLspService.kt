/*
 * Runs a TypeScript Go language server as a project-level service on top of the Kolar LSP service.
 * It decides which files it accepts and whether server-backed type evaluation is on. Type,
 * property and symbol deserialization goes through a running API client's deserializer when one
 * exists, and through the inherited deserializers otherwise. Before a command runs, it makes sure
 * the LSP client exists and, if the API service is enabled, starts the API client once server
 * initialization has ended. It also sends custom profiling and GC requests, which are tracked by
 * atomic flags, and fetches snapshot project info through the request queue.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetSnapshotProjectsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspService
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerState
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

@Service(Service.Level.PROJECT)
class TypeScriptGoLspService(project: Project) : KolarTypeScriptLspService(
  project,
  TypeScriptGoLspIntegrationProvider::class.java,
  TypeScriptGoLspClientDescriptor(project)
) {

  /**
   * Looked up from the project on every read rather than cached in a field.
   */
  val lspApiService: TypeScriptGoLspApiService
    get() = project.getService(TypeScriptGoLspApiService::class.java)

  override val name: String = JavaScriptBundle.message("typescript.go.name")

  override val fallbackToBuiltInTypeEngine: Boolean
    get() = true

  override val diagnosticsConfiguration: DiagnosticsConfiguration
    get() = BaseLspTypeScriptService.PullDiagnostics

  override fun isAcceptable(file: VirtualFile): Boolean {
    // TypeScript Go must be in use; after that, a file is accepted if isTsGoSupports allows it or
    // the base service accepts it.
    return TypeScriptGoChecker(this.project).isUseTypeScriptGo
           && (isTsGoSupports(file) || super.isAcceptable(file))
  }

  /**
   * The checks run in order: the settings flag, then the package kind, then the API service, then
   * an existing client's fork check, and the embedded setting only when no client exists yet.
   */
  override fun isTypeEvaluationEnabled(): Boolean {
    if (!TypeScriptCompilerSettings.getSettings(this.project).useTypesFromServer) return false
    if (!canUseServicePoweredTypeEvaluation(this.project)) return false
    if (lspApiService.isEnabled) return true
    // When a client exists, its fork check alone decides the result, so the embedded setting below
    // is skipped.
    lspClient?.let { return isJetBrainsTypeScriptGoFork(it) }
    return TypeScriptGoEmbeddedService.get().isUseEmbeddedTsGo(this.project)
  }

  override val typeEvaluationSupport: KolarTypeScriptLspServiceEvaluationSupport =
    object : KolarTypeScriptLspServiceEvaluationSupport(project, this) {
      override fun deserializeTscType(body: JsonObject, requestUri: String): Type? {
        return tryDeserializeWithApiService(
          { deserializer -> deserializer.deserializeType(body, typeEvaluationSupport) },
          { super.deserializeTscType(body, requestUri) }
        )
      }

      override fun deserializeTscObjectProperties(body: JsonElement, requestUri: String): Type {
        return tryDeserializeWithApiService(
          { deserializer -> deserializer.deserializeObjectProperties(body.asJsonObject, typeEvaluationSupport) },
          { super.deserializeTscObjectProperties(body, requestUri) }
        )
      }

      override fun deserializeTscSymbol(body: JsonElement, checkerContext: TypeScriptServerTypeCheckerContext): Symbol {
        return tryDeserializeWithApiService(
          { deserializer -> deserializer.deserializeSymbol(body.asJsonObject, checkerContext) },
          { super.deserializeTscSymbol(body, checkerContext) }
        )
      }

      override fun beforeExecuteCommand() {
        // Reuses the current client or forces one up while blocking cancellably; if neither gives
        // a client, nothing is prepared and the command proceeds without an API client.
        val lspCl = lspClient ?: runBlockingCancellable {
          forceInitLspClient()
        } ?: return
        if (lspApiService.isEnabled && lspApiService.getRunningApiClient(lspCl) == null) {
          runBlockingCancellable {
            // The API client can only be started once the server has finished initializing
            if (lspCl.state == LspServerState.Initializing) {
              // Polls every millisecond for up to ten seconds; on timeout an error is logged, but
              // getApiClient below is still called.
              withTimeoutOrNull(10.seconds) {
                while (lspCl.state == LspServerState.Initializing) {
                  delay(1.milliseconds)
                }
              } ?: thisLogger().error("LSP server initialization timed out")
            }
            lspApiService.getApiClient(lspCl)
          }
        }
      }

      // Chooses the API deserializer only when a running API client already exists for the current
      // LSP client; it never starts one, which is left to beforeExecuteCommand.
      private fun <T> tryDeserializeWithApiService(
        withService: (TypeScriptGoLspApiService.TypeScriptGoLspApiDeserializerService) -> T,
        withoutService: () -> T
      ): T {
        val run = lspClient?.let(this@TypeScriptGoLspService.lspApiService::getRunningApiClient)
                    ?.deserializerService
                  ?: return withoutService()
        return withService(run)
      }
    }

  /**
   * Shared across coroutines: cpuProfilingActive records that a CPU profile was started, while the
   * two flags below are guards against concurrent GC or heap-profile requests.
   */
  val cpuProfilingActive: AtomicBoolean = AtomicBoolean(false)
  val gcInProgress: AtomicBoolean = AtomicBoolean(false)
  val heapProfileInProgress: AtomicBoolean = AtomicBoolean(false)

  suspend fun startCPUProfile(dir: String) {
    val lspClient = forceInitLspClient() ?: return
    with(TypeScriptLspClientCommandExecutor) {
      lspClient.tsSendRequest("custom/startCPUProfile") {
        (it as TypeScriptGoLsp4jServer).startCPUProfile(TypeScriptGoLsp4jServer.ProfileDirParams(dir))
      }
    }
    // Set only after the request returns; if no client could be obtained, the early return leaves
    // the flag unchanged.
    cpuProfilingActive.set(true)
  }

  suspend fun stopCPUProfile(): Path? {
    val lspClient = forceInitLspClient() ?: return null

    val response = withTimeoutOrNull(PROFILE_REQUEST_TIMEOUT) {
      with(TypeScriptLspClientCommandExecutor) {
        lspClient.tsSendRequest("custom/stopCPUProfile") {
          (it as TypeScriptGoLsp4jServer).stopCPUProfile()
        }
      }
    }
    // Cleared even when the stop request timed out, in which case a null response is passed to
    // parseProfileFile.
    cpuProfilingActive.set(false)

    return parseProfileFile(response)
  }

  suspend fun saveHeapProfile(dir: String): Path? {
    // A second call made while one is in progress returns null at once instead of waiting.
    if (!heapProfileInProgress.compareAndSet(false, true)) {
      return null
    }
    try {
      val lspClient = forceInitLspClient() ?: return null
      val response = withTimeoutOrNull(PROFILE_REQUEST_TIMEOUT) {
        with(TypeScriptLspClientCommandExecutor) {
          lspClient.tsSendRequest("custom/saveHeapProfile") {
            (it as TypeScriptGoLsp4jServer).saveHeapProfile(TypeScriptGoLsp4jServer.ProfileDirParams(dir))
          }
        }
      }
      return parseProfileFile(response)
    } finally {
      // Reset in finally so that an exception, a timeout or a missing client cannot leave the
      // guard stuck at true.
      heapProfileInProgress.set(false)
    }
  }

  suspend fun runGC() {
    if (!gcInProgress.compareAndSet(false, true)) {
      return
    }
    try {
      val lspClient = forceInitLspClient() ?: return
      // The result is discarded; a timeout simply ends the wait.
      withTimeoutOrNull(PROFILE_REQUEST_TIMEOUT) {
        with(TypeScriptLspClientCommandExecutor) {
          lspClient.tsSendRequest("custom/runGC") {
            (it as TypeScriptGoLsp4jServer).runGC()
          }
        }
      }
    } finally {
      gcInProgress.set(false)
    }
  }


  suspend fun getSnapshotProjects(): Array<TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo>? {
    val request = TypeScriptGetSnapshotProjectsCommand()

    // A null result from the queue gives a null return without any parsing.
    val result = executeCustomTsCommandOnRequestQueue(request) as JsonObject? ?: return null

    val response = JSLanguageServiceQueue.SharedGson.GSON.fromJson<TypeScriptIDEGetProjectsInfoResponse>(
      result,
      TypeScriptIDEGetProjectsInfoResponse::class.java
    )

    return response?.body
  }

  companion object {
    /**
     * Resolves the service directory, reads the TypeScript Go package info and returns false only
     * for the NoSpte kind; when the package info is null, the kind is null, which differs from
     * NoSpte, so the result is true.
     */
    fun canUseServicePoweredTypeEvaluation(project: Project): Boolean {
      return TypeScriptServiceDirectoryWatcher
        .getService(project)
        .calcServiceDirectory()
        .let(::getTypeScriptGoPackageInfo)
        ?.kind != TypeScriptGoPackageKind.NoSpte
    }
  }
}
