/*
 * A document adapter that sends open, change, save and close notifications for TypeScript LSP
 * servers through the TypeScriptLspClientCommandExecutor helpers instead of the inherited ones. It
 * claims a URL or file only when the server's descriptor is a TypeScriptLspClientDescriptor, so
 * other servers keep the default handling.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.impl.DefaultLspDocumentAdapter

internal class TypeScriptLspDocumentAdapter : DefaultLspDocumentAdapter() {
  /**
   * The URL itself is not examined; any URL is accepted for a TypeScript server.
   */
  override fun acceptsUrl(lspServer: LspServer, url: String): Boolean {
    return lspServer.descriptor is TypeScriptLspClientDescriptor
  }

  override fun acceptsFile(lspServer: LspServer, file: VirtualFile): Boolean {
    return lspServer.descriptor is TypeScriptLspClientDescriptor
  }

  /**
   * Each send method casts the server to LspClient, so a server that does not implement it fails
   * with ClassCastException.
   */
  override fun sendDidOpen(lspServer: LspServer, file: VirtualFile, document: Document) {
    TypeScriptLspClientCommandExecutor.tsSendDidOpen(lspServer as LspClient, file, document)
  }

  override fun sendDidChangeIncremental(lspServer: LspServer, file: VirtualFile, event: DocumentEvent) {
    TypeScriptLspClientCommandExecutor.tsSendDidChangeIncremental(lspServer as LspClient, file, event)
  }

  override fun sendDidChangeFull(lspServer: LspServer, file: VirtualFile, document: Document) {
    TypeScriptLspClientCommandExecutor.tsSendDidChangeFull(lspServer as LspClient, file, document)
  }

  override fun sendDidSave(lspServer: LspServer, file: VirtualFile, document: Document, includeText: Boolean) {
    TypeScriptLspClientCommandExecutor.tsSendDidSave(lspServer as LspClient, file, document, includeText)
  }

  /**
   * The document is dropped here; the close helper takes only the client and the file.
   */
  override fun sendDidClose(lspServer: LspServer, file: VirtualFile, document: Document) {
    TypeScriptLspClientCommandExecutor.tsSendDidClose(lspServer as LspClient, file)
  }
}
