/*
 * Extension helpers for talking to a TypeScript language server. One builds a didChange
 * notification carrying the whole document text. The other reaches the lsp4j server object of a
 * client. The change params pair the file URI from the client's descriptor with the client's
 * current document version.
 */
@file:JvmName("TypeScriptLspClientCommandExecutorKt")

package com.intellij.lang.typescript.lsp

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import com.intellij.platform.lsp.impl.LspClientImpl
import com.intellij.platform.lsp.impl.documentSync.LspDidChangeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

@RequiresReadLock
fun LspDidChangeUtil.createFullDidChangeParams(
  lspClient: LspClient,
  document: Document,
  virtualFile: VirtualFile,
): DidChangeTextDocumentParams {
  // A change event holding only text, with no range, tells the server to replace the entire
  // document content.
  return DidChangeTextDocumentParams(
    getVersionedIdentifier(lspClient, document, virtualFile),
    listOf<TextDocumentContentChangeEvent?>(TextDocumentContentChangeEvent(document.getText()))
  )
}

private fun getVersionedIdentifier(lspClient: LspClient, document: Document, virtualFile: VirtualFile): VersionedTextDocumentIdentifier {
  return VersionedTextDocumentIdentifier(lspClient.descriptor.getFileUri(virtualFile), lspClient.getDocumentVersion(document))
}

fun LspClient.getLsp4jServer(): LanguageServer {
  // internal accessor of LspClientImpl, reached via reflection
  val declaredMethod = LspClientImpl::class.java.getDeclaredMethod("getLsp4jServer" + "\$intellij_platform_lsp_impl")
  // The accessor is not public, so access must be forced. The receiver must be an LspClientImpl,
  // or invoke throws.
  declaredMethod.isAccessible = true
  return declaredMethod.invoke(this) as LanguageServer
}
