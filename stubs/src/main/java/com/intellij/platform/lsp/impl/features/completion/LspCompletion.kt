// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
@file:JvmName("LspCompletionKt")

package com.intellij.platform.lsp.impl.features.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Document
import com.intellij.platform.lsp.api.LspClient

/** Adds the lookup element made of each item to [resultSet]; items that give none are skipped. */
fun <T> processCompletionItemsImpl(
  lspServer: LspClient,
  document: Document,
  offset: Int,
  resultSet: CompletionResultSet,
  items: List<T>,
  createLookupElement: (T) -> LookupElement?,
) {
  for (item in items) {
    createLookupElement(item)?.let { resultSet.addElement(it) }
  }
}
