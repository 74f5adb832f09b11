/*
 * The didOpen, didChange and didClose entry points all end in commitDocuments instead of sending
 * their own notifications, so the client state alone decides what the server receives. didSave and
 * the requests go straight to the server. Requests share sendRequest, which bounds each one with a
 * timeout and turns failures into null. The companion's functions reach the executor of any
 * LspClient whose command executor is this class. Subclasses change behaviour through the two
 * factory methods and the open request methods.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.kolar.service.KolarTypeScriptLspTextDocumentServiceProxy
import com.intellij.lang.typescript.kolar.service.Lsp4jServerWrapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.impl.LspClientCommandExecutor
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import com.intellij.platform.lsp.util.getLsp4jPosition
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.DocumentDiagnosticParams
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Document sync and requests for one LSP client of a TypeScript service. Files the platform opened
 * and files a request committed are tracked; each commit asks [TypeScriptLspClientState] which
 * didOpen/didChange/didClose commands bring the server up to date, sends them in that order and
 * only then applies the state updates. Commits are serialised, so commands never interleave.
 */
open class TypeScriptLspClientCommandExecutor(
  val client: LspClientImpl,
  val commandCoroutineScope: CoroutineScope,
) : LspClientCommandExecutor {
  /**
   * Held across computing the commands, sending them and applying the state updates, so one
   * commit's updates are in place before the next commit asks for its commands.
   */
  private val commitMutex = Mutex()
  /**
   * A concurrent set, since didClose removes files without holding the mutex while a commit may be
   * iterating over the set.
   */
  private val trackedFiles: MutableSet<VirtualFile> = ConcurrentHashMap.newKeySet()

  /**
   * Created on first use rather than in the constructor, so overrides of the two factories run
   * only once a subclass is fully built.
   */
  val clientState: TypeScriptLspClientState by lazy { createClientState(createCommandFactory()) }

  /**
   * Does nothing when the server is not there yet or its text document service is not a Kolar
   * proxy.
   */
  init {
    // a Kolar proxy in front of the server sends its requests through this client's document sync
    (client.lsp4jServerOrNull?.textDocumentService as? KolarTypeScriptLspTextDocumentServiceProxy)?.client = client
  }

  protected open fun createCommandFactory(): TypeScriptLspClientState.CommandFactory = TypeScriptLspClientState.CommandFactory(client)

  protected open fun createClientState(commandFactory: TypeScriptLspClientState.CommandFactory): TypeScriptLspClientState =
    TypeScriptLspClientState(client, commandFactory)

  /** Sends the commands that bring the server up to date with the tracked files plus [files]. */
  suspend fun commitDocuments(vararg files: VirtualFile?) {
    commitMutex.withLock {
      // Adds the given files to the tracked set. Nulls, such as an absent project file, and
      // directories are dropped, and a file that is already tracked stays in the set once.
      files.filterNotNull().filterTo(trackedFiles) { !it.isDirectory }
      val documents = LinkedHashMap<VirtualFile, Document>()
      // The LinkedHashMap keeps the order in which the tracked set yields the files.
      for (file in trackedFiles) {
        FileDocumentManager.getInstance().getDocument(file)?.let { documents[file] = it }
      }
      // Files with no document stop being tracked and are left out of this and later updates.
      trackedFiles.retainAll(documents.keys)
      // Both maps hold the same files: one has a modification stamp per document, the other the
      // document itself.
      val update = LspServerUpdateCommand(documents.mapValues { it.value.modificationStamp }, documents)
      val (commands, stateUpdates) = clientState.getCommandsWithStateUpdate(update)
      val server = client.lsp4jServer
      // Commands go out in the order the state returned them. If sending throws, the state updates
      // are skipped and the mutex is released as the exception leaves withLock.
      for (command in commands) {
        command.sendNotification(server)
      }
      stateUpdates.forEach { it() }
    }
  }

  /**
   * Does not wait: the commit runs later in commandCoroutineScope and is serialised with other
   * commits through the mutex.
   */
  fun scheduleClientStateUpdate(file: VirtualFile?) {
    commandCoroutineScope.launch { commitDocuments(file) }
  }

  fun didOpen(file: VirtualFile) {
    // Blocks the calling thread until the commit is done, including any wait for the mutex.
    runBlocking { commitDocuments(file) }
  }

  /**
   * Same as didOpen: the client state, not this hook, decides which commands the file needs.
   */
  fun didChange(file: VirtualFile) {
    runBlocking { commitDocuments(file) }
  }

  fun didClose(file: VirtualFile) {
    // Removing the file first keeps it out of the update that this commit builds.
    trackedFiles.remove(file)
    runBlocking { commitDocuments() }
  }

  fun didSave(file: VirtualFile, document: Document, includeText: Boolean) {
    // Goes straight to the server without a commit; the text is sent only when includeText is set.
    client.lsp4jServer.textDocumentService.didSave(
      DidSaveTextDocumentParams(TextDocumentIdentifier(client.descriptor.getFileUri(file)), if (includeText) document.text else null))
  }

  /**
   * Hover text for the element at [offset], or null when the server has none. The position is the
   * server's own (a Kolar executor maps it first), so the request goes past the Kolar wrapper, whose
   * proxy would map it once more as a position of the source file.
   */
  open fun getQuickInfoAt(originalFile: VirtualFile, offset: Int): MarkupContent? {
    val document = FileDocumentManager.getInstance().getDocument(originalFile) ?: return null
    val params = HoverParams(TextDocumentIdentifier(client.descriptor.getFileUri(originalFile)), document.getLsp4jPosition(offset))
    val server = client.lsp4jServer.let { (it as? Lsp4jServerWrapper)?.delegate ?: it }
    // Blocks for up to 30 seconds; a timeout, a failure or an interrupt is logged and gives null.
    val hover = runCatching { server.textDocumentService.hover(params).get(REQUEST_TIMEOUT.inWholeMilliseconds, TimeUnit.MILLISECONDS) }
                  .onFailure { logger.warn("textDocument/hover failed", it) }.getOrNull() ?: return null
    val contents = hover.contents ?: return null
    // Only the MarkupContent form of the contents is returned; hover text given as marked strings
    // yields null.
    return if (contents.isRight) contents.right else null
  }

  /** Diagnostics pulled with textDocument/diagnostic; a report without full items gives none. */
  open suspend fun getPullDiagnosticsAndQuickFixes(virtualFile: VirtualFile): List<DiagnosticAndQuickFixes> {
    val params = DocumentDiagnosticParams(TextDocumentIdentifier(client.descriptor.getFileUri(virtualFile)))
    val report = sendRequest("textDocument/diagnostic", REQUEST_TIMEOUT) { it.textDocumentService.diagnostic(params) } ?: return emptyList()
    val full = if (report.isLeft) report.left else return emptyList()
    // Pulled diagnostics come without quick fixes, so each one gets an empty list.
    return full.items.map { DiagnosticAndQuickFixes(it, emptyList()) }
  }

  /** Sends a tsserver protocol command as a custom request. */
  open suspend fun handleCustomTsServerCommand(
    command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>,
    requiresNewEval: Boolean,
  ): JsonElement? = sendCustomTsServerCommand(command.command, command.arguments)

  /**
   * The command name and arguments are passed as they are; the cast requires the server to
   * implement JSFrameworkLsp4jServer.
   */
  protected suspend fun sendCustomTsServerCommand(command: String, arguments: Any?): JsonElement? =
    sendRequest("custom/handleCustomTsServerCommand", REQUEST_TIMEOUT) {
      (it as JSFrameworkLsp4jServer).handleCustomTsServerCommand(JSFrameworkLsp4jServer.LspCustomTypeScriptCommandRequest(command, arguments))
    }

  /** Awaits [action]'s request; a failure or a timeout is logged and gives null. */
  suspend fun <T> sendRequest(method: String, timeout: Duration, action: (LanguageServer) -> CompletableFuture<T>): T? {
    // Only failures of the returned future are caught below; an exception thrown while action
    // builds the request reaches the caller.
    val future = action(client.lsp4jServer)
    return try {
      // A timeout and a null result both end here: the future is cancelled, which has no effect
      // once it has completed, and null is returned.
      withTimeoutOrNull(timeout) { future.await() } ?: run {
        future.cancel(true)
        null
      }
    }
    catch (e: CancellationException) {
      // Rethrown so that coroutine cancellation is not logged as a failure; a cancelled future
      // also surfaces as cancellation.
      throw e
    }
    catch (e: Exception) {
      logger.warn("$method failed", e)
      null
    }
  }

  /** A notification or request the client state decided to send. */
  interface LspServerCommand {
    /**
     * The three commands here are notifications, so nothing is awaited from the server.
     */
    fun sendNotification(lsp4jServer: LanguageServer)
  }

  open class LspServerDidOpenNotification(val uri: String, val languageId: String, val version: Int, val text: String) : LspServerCommand {
    override fun sendNotification(lsp4jServer: LanguageServer) {
      lsp4jServer.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, languageId, version, text)))
    }

    override fun toString(): String = "didOpen($uri, v$version)"
  }

  open class LspServerDidChangeNotification(val params: DidChangeTextDocumentParams) : LspServerCommand {
    override fun sendNotification(lsp4jServer: LanguageServer) {
      lsp4jServer.textDocumentService.didChange(params)
    }

    override fun toString(): String = "didChange(${params.textDocument.uri}, v${params.textDocument.version})"
  }

  open class LspServerDidCloseNotification(val uri: String) : LspServerCommand {
    override fun sendNotification(lsp4jServer: LanguageServer) {
      lsp4jServer.textDocumentService.didClose(DidCloseTextDocumentParams(TextDocumentIdentifier(uri)))
    }

    override fun toString(): String = "didClose($uri)"
  }

  /** The files the server should hold: their stamps and their documents. */
  class LspServerUpdateCommand(
    val changedFilesToTimeStamp: Map<VirtualFile, Long>,
    val unsavedFilesContent: Map<VirtualFile, Document>,
  )

  companion object {
    val logger: Logger = Logger.getInstance(TypeScriptLspClientCommandExecutor::class.java)
    private val REQUEST_TIMEOUT = 30.seconds

    /**
     * Works only for an LspClientImpl whose command executor is this class; any other client fails
     * with ClassCastException.
     */
    private fun executor(client: LspClient): TypeScriptLspClientCommandExecutor =
      (client as LspClientImpl).commandExecutor as TypeScriptLspClientCommandExecutor

    val LspClient.tsCommandCoroutineScope: CoroutineScope
      get() = executor(this).commandCoroutineScope

    /**
     * The extension form and the plain form would share one JVM signature, since the receiver
     * becomes the first parameter; the JvmName keeps them apart.
     */
    @JvmName("tsSendRequestExt")
    suspend fun <T> LspClient.tsSendRequest(method: String, timeout: Duration = REQUEST_TIMEOUT, action: (LanguageServer) -> CompletableFuture<T>): T? =
      executor(this).sendRequest(method, timeout, action)

    suspend fun <T> tsSendRequest(client: LspClient, method: String, timeout: Duration = REQUEST_TIMEOUT, action: (LanguageServer) -> CompletableFuture<T>): T? =
      executor(client).sendRequest(method, timeout, action)

    /**
     * Uses the JvmName for the same reason as tsSendRequestExt. projectFile, when given, is
     * committed and tracked along with file.
     */
    @JvmName("tsCommitDocumentsExt")
    suspend fun LspClient.tsCommitDocuments(file: VirtualFile?, projectFile: VirtualFile? = null) = executor(this).commitDocuments(file, projectFile)

    suspend fun tsCommitDocuments(client: LspClient, file: VirtualFile?, projectFile: VirtualFile? = null) =
      executor(client).commitDocuments(file, projectFile)

    fun tsScheduleClientStateUpdate(client: LspClient, file: VirtualFile?) = executor(client).scheduleClientStateUpdate(file)

    /**
     * The document and the event are ignored: the commit reads the file's current document itself,
     * so incremental and full changes end the same way.
     */
    fun tsSendDidOpen(client: LspClient, file: VirtualFile, @Suppress("UNUSED_PARAMETER") document: Document) = executor(client).didOpen(file)

    fun tsSendDidChangeIncremental(client: LspClient, file: VirtualFile, @Suppress("UNUSED_PARAMETER") event: DocumentEvent) = executor(client).didChange(file)

    fun tsSendDidChangeFull(client: LspClient, file: VirtualFile, @Suppress("UNUSED_PARAMETER") document: Document) = executor(client).didChange(file)

    fun tsSendDidSave(client: LspClient, file: VirtualFile, document: Document, includeText: Boolean) =
      executor(client).didSave(file, document, includeText)

    fun tsSendDidClose(client: LspClient, file: VirtualFile) = executor(client).didClose(file)

    fun tsGetQuickInfoAt(client: LspClient, file: VirtualFile, offset: Int): MarkupContent? = executor(client).getQuickInfoAt(file, offset)

    suspend fun tsGetPullDiagnosticsAndQuickFixes(client: LspClient, file: VirtualFile): List<DiagnosticAndQuickFixes> =
      executor(client).getPullDiagnosticsAndQuickFixes(file)

    suspend fun tsHandleCustomTsServerCommand(
      client: LspClient,
      command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, *>,
      requiresNewEval: Boolean,
    ): JsonElement? {
      // Widens the star projection so the command fits the parameter type of the open method.
      @Suppress("UNCHECKED_CAST")
      return executor(client).handleCustomTsServerCommand(command as TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>, requiresNewEval)
    }
  }
}
