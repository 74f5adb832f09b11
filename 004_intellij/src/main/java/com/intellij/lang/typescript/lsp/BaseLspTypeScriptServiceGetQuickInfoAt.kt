package com.intellij.lang.typescript.lsp

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.impl.LspClientImpl

import kotlinx.coroutines.CoroutineScope

private suspend inline fun CoroutineScope.getQuickInfoAt(server: LspClientImpl, originalFile: VirtualFile) {
  // Only commits the file's documents to the server; no quick info is requested or returned.
  TypeScriptLspClientCommandExecutor.tsCommitDocuments(server, originalFile)
}
