// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.impl.documentSync

/** Helpers that build didChange notifications. */
object LspDidChangeUtil
