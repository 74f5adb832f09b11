// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.impl

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.ide.host.PluginDescriptors
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspClientDescriptor
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.api.LspServerState
import com.intellij.platform.lsp.impl.connector.Lsp4jServerWrapperCreator
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.messages.Message
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Starts the descriptor's server process and talks lsp4j to it over the process's stdio: initialize,
 * document sync through the registered document adapter, requests, published diagnostics.
 */
class LspClientImpl(
  override val project: Project,
  override val descriptor: LspClientDescriptor,
  private val manager: LspClientManager,
) : LspClient {
  @Volatile
  override var state: LspServerState = LspServerState.Initializing
    private set

  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private var processHandler: BaseProcessHandler<*>? = null
  private var server: LanguageServer? = null
  private val openedFiles = ConcurrentHashMap.newKeySet<VirtualFile>()
  private val diagnostics = ConcurrentHashMap<String, List<Diagnostic>>()

  val lsp4jServer: LanguageServer
    get() = server ?: throw IllegalStateException("${descriptor.presentableName} is not started")

  /** The server, or null before it started. */
  val lsp4jServerOrNull: LanguageServer?
    get() = server

  /** The name the platform's own code reaches this accessor by. */
  @JvmName("getLsp4jServer\$intellij_platform_lsp_impl")
  fun lsp4jServerForPlatform(): LanguageServer = lsp4jServer

  val commandExecutor: LspClientCommandExecutor by lazy { descriptor.createCommandExecutor(this, scope) }

  override val requestExecutor: LspRequestExecutor = LspRequestExecutor(this)

  var serverCapabilities: ServerCapabilities? = null
    private set

  fun start() {
    val handler = descriptor.startServerProcess()
    processHandler = handler
    val process = handler.process
    val launcher = Launcher.Builder<LanguageServer>()
      .setLocalService(Client())
      .setRemoteInterface(descriptor.lsp4jServerClass)
      .setInput(process.inputStream)
      .setOutput(process.outputStream)
      .configureGson { it.registerTypeAdapterFactory(OmitNullParams) }
      .create()
    launcher.startListening()
    val remote = launcher.remoteProxy
    server = (descriptor as? Lsp4jServerWrapperCreator)?.wrapLsp4jServer(remote) ?: remote
    Thread({
             process.errorStream.bufferedReader().forEachLine { LOG.debug("${descriptor.presentableName} stderr: $it") }
           }, "LSP stderr: ${descriptor.presentableName}").apply { isDaemon = true }.start()
    val params = InitializeParams().apply {
      processId = ProcessHandle.current().pid().toInt()
      rootUri = project.basePath?.let { java.nio.file.Path.of(it).toUri().toString() }
      workspaceFolders = rootUri?.let { listOf(WorkspaceFolder(it, project.name)) }
      capabilities = ClientCapabilities().apply {
        workspace = WorkspaceClientCapabilities().apply { configuration = true }
        textDocument = TextDocumentClientCapabilities().apply {
          completion = CompletionCapabilities(CompletionItemCapabilities(true))
          hover = HoverCapabilities(listOf(MarkupKind.MARKDOWN, MarkupKind.PLAINTEXT), false)
          diagnostic = DiagnosticCapabilities()
          publishDiagnostics = PublishDiagnosticsCapabilities()
          synchronization = SynchronizationCapabilities(false, false, true)
        }
      }
    }
    // Unlike the platform, which starts servers in the background and reports Initializing
    // meanwhile, start blocks its caller here until the server answers initialize. If no answer
    // comes within INIT_TIMEOUT_SECONDS, get throws TimeoutException out of start, and the state
    // never reaches Running.
    val result = lsp4jServer.initialize(params).get(INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    serverCapabilities = result.capabilities
    lsp4jServer.initialized(InitializedParams())
    setState(LspServerState.Running)
  }

  fun stop() {
    if (state == LspServerState.ShutdownNormally) return
    try {
      server?.shutdown()?.get(5, TimeUnit.SECONDS)
      server?.exit()
    }
    catch (e: Exception) {
      LOG.debug("shutdown of ${descriptor.presentableName} failed", e)
    }
    processHandler?.killProcess()
    scope.cancel()
    setState(LspServerState.ShutdownNormally)
  }

  private fun setState(newState: LspServerState) {
    state = newState
    manager.listeners.forEach { it.serverStateChanged(this) }
  }

  override fun getDocumentVersion(document: Document): Int =
    (document as? DocumentEx)?.modificationSequence ?: document.modificationStamp.toInt()

  override fun getDiagnosticsAndQuickFixes(file: VirtualFile): List<DiagnosticAndQuickFixes> =
    diagnostics[descriptor.getFileUri(file)].orEmpty().map { DiagnosticAndQuickFixes(it, emptyList()) }

  /** Opens [file] on the server through the first document adapter that takes it, once. */
  fun ensureFileOpened(file: VirtualFile) {
    if (!openedFiles.add(file)) return
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    documentAdapter(file).sendDidOpen(this, file, document)
    manager.listeners.forEach { it.fileOpened(this, file) }
  }

  /** Tells the server [file] changed. */
  fun fileEdited(file: VirtualFile) {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    if (!openedFiles.contains(file)) return ensureFileOpened(file)
    documentAdapter(file).sendDidChangeFull(this, file, document)
    manager.listeners.forEach { it.fileEdited(this, file) }
  }

  private fun documentAdapter(file: VirtualFile): DefaultLspDocumentAdapter =
    PluginDescriptors.extensions(DefaultLspDocumentAdapter.EP_NAME).filterIsInstance<DefaultLspDocumentAdapter>()
      .firstOrNull { it.acceptsFile(this, file) } ?: DefaultLspDocumentAdapter.DEFAULT

  private inner class Client : LanguageClient {
    override fun telemetryEvent(obj: Any?) {}

    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
      diagnostics[params.uri] = params.diagnostics
      val file = descriptor.findFileByUri(params.uri) ?: return
      manager.listeners.forEach { it.diagnosticsReceived(this@LspClientImpl, file) }
    }

    override fun showMessage(params: MessageParams) = LOG.info("${descriptor.presentableName}: ${params.message}")

    override fun showMessageRequest(params: ShowMessageRequestParams): CompletableFuture<MessageActionItem?> =
      CompletableFuture.completedFuture(null)

    override fun logMessage(params: MessageParams) = LOG.debug("${descriptor.presentableName}: ${params.message}")

    override fun configuration(params: ConfigurationParams): CompletableFuture<List<Any?>> =
      CompletableFuture.completedFuture(params.items.map { descriptor.getWorkspaceConfiguration(it) })

    /**
     * Registrations are acknowledged and then dropped, so a capability the server registers
     * dynamically never takes effect in this stub. The platform's client does act on dynamic
     * registrations, such as file watchers.
     */
    override fun registerCapability(params: RegistrationParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun unregisterCapability(params: UnregistrationParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun createProgress(params: WorkDoneProgressCreateParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun notifyProgress(params: ProgressParams) {}

    override fun refreshDiagnostics(): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun refreshInlayHints(): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun refreshSemanticTokens(): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun refreshCodeLenses(): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun workspaceFolders(): CompletableFuture<List<WorkspaceFolder>> =
      CompletableFuture.completedFuture(project.basePath?.let { listOf(WorkspaceFolder(java.nio.file.Path.of(it).toUri().toString(), project.name)) }.orEmpty())
  }

  /**
   * Leaves the "params" member out of a message without parameters, as JSON-RPC allows: lsp4j writes
   * `"params": null`, which some servers (tsgo) refuse.
   */
  private object OmitNullParams : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
      if (!Message::class.java.isAssignableFrom(type.rawType)) return null
      val delegate = gson.getDelegateAdapter(this, type)
      val trees = gson.getAdapter(JsonElement::class.java)
      return object : TypeAdapter<T>() {
        override fun write(out: JsonWriter, value: T) {
          val json = delegate.toJsonTree(value).asJsonObject
          if (json["params"]?.isJsonNull == true) json.remove("params")
          val serializeNulls = out.serializeNulls
          out.serializeNulls = true // a response's "result": null stays
          trees.write(out, json)
          out.serializeNulls = serializeNulls
        }

        override fun read(reader: JsonReader): T = delegate.read(reader)
      }
    }
  }

  private companion object {
    val LOG: Logger = Logger.getInstance(LspClientImpl::class.java)
    const val INIT_TIMEOUT_SECONDS = 60L
  }
}
