// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.util.getLsp4jPosition
import org.eclipse.lsp4j.*
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** What a descriptor hands the platform to run a client's commands; the platform itself calls none. */
interface LspClientCommandExecutor

/** Requests of one client; the file is opened on the server first. */
class LspRequestExecutor(private val client: LspClientImpl) {
  private fun position(file: VirtualFile, offset: Int): TextDocumentPositionParams? {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
    client.ensureFileOpened(file)
    return TextDocumentPositionParams(TextDocumentIdentifier(client.descriptor.getFileUri(file)), document.getLsp4jPosition(offset))
  }

  fun getCompletionListAsync(file: VirtualFile, offset: Int, isAutoPopup: Boolean): CompletableFuture<CompletionList?> {
    val position = position(file, offset) ?: return CompletableFuture.completedFuture(null)
    val params = CompletionParams(position.textDocument, position.position,
                                  CompletionContext(if (isAutoPopup) CompletionTriggerKind.TriggerCharacter else CompletionTriggerKind.Invoked))
    return client.lsp4jServer.textDocumentService.completion(params).thenApply { result ->
      when {
        result == null -> null
        result.isRight -> result.right
        else -> CompletionList(false, result.left)
      }
    }
  }

  fun getElementDefinitions(file: VirtualFile, offset: Int): List<LocationLink> {
    val position = position(file, offset) ?: return emptyList()
    val result = client.lsp4jServer.textDocumentService.definition(DefinitionParams(position.textDocument, position.position))
                   .get(30, TimeUnit.SECONDS) ?: return emptyList()
    return if (result.isRight) result.right
    else result.left.map { LocationLink(it.uri, it.range, it.range) }
  }
}

/** Sends the document notifications of the files a server has open. */
open class DefaultLspDocumentAdapter {
  open fun acceptsUrl(lspServer: LspServer, url: String): Boolean = true

  open fun acceptsFile(lspServer: LspServer, file: VirtualFile): Boolean = true

  private fun server(lspServer: LspServer) = (lspServer as LspClientImpl).lsp4jServer.textDocumentService

  private fun uri(lspServer: LspServer, file: VirtualFile) = lspServer.descriptor.getFileUri(file)

  open fun sendDidOpen(lspServer: LspServer, file: VirtualFile, document: Document) {
    server(lspServer).didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri(lspServer, file), lspServer.descriptor.getLanguageId(file),
                                                                         (lspServer as LspClientImpl).getDocumentVersion(document), document.text)))
  }

  open fun sendDidChangeIncremental(lspServer: LspServer, file: VirtualFile, event: DocumentEvent) {
    // In this stub an incremental change is sent as a full-text didChange built from the event's
    // document, whereas the platform's incremental sending sends only the range that the event
    // replaced.
    sendDidChangeFull(lspServer, file, event.document)
  }

  open fun sendDidChangeFull(lspServer: LspServer, file: VirtualFile, document: Document) {
    server(lspServer).didChange(DidChangeTextDocumentParams(
      VersionedTextDocumentIdentifier(uri(lspServer, file), (lspServer as LspClientImpl).getDocumentVersion(document)),
      listOf(TextDocumentContentChangeEvent(document.text))))
  }

  open fun sendDidSave(lspServer: LspServer, file: VirtualFile, document: Document, includeText: Boolean) {
    server(lspServer).didSave(DidSaveTextDocumentParams(TextDocumentIdentifier(uri(lspServer, file)), if (includeText) document.text else null))
  }

  open fun sendDidClose(lspServer: LspServer, file: VirtualFile, document: Document) {
    server(lspServer).didClose(DidCloseTextDocumentParams(TextDocumentIdentifier(uri(lspServer, file))))
  }

  companion object {
    /** Extension point the adapters are registered under. */
    const val EP_NAME = "com.intellij.platform.lsp.documentAdapter"
    internal val DEFAULT = DefaultLspDocumentAdapter()
  }
}
