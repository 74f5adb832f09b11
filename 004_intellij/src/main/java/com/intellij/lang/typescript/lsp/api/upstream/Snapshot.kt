package com.intellij.lang.typescript.lsp.api.upstream

/**
 * Immutable record of a snapshot id, its LSP files state and its projects.
 */
internal data class Snapshot(
  val lspFilesState: Long,
  val id: String,
  val projects: List<TsGoProject>
)
