package com.intellij.lang.typescript.lsp

/**
 * Identifies an AST node of a file by its index in the file's node table, its range and kind; the server takes it as
 * a handle in the form `index.kind.path`.
 */
data class TsGoNodeId(val index: Int, val pos: Int, val end: Int, val kind: Int, val path: String) {
  override fun toString(): String = "$index.$kind.$path"

  companion object {
    /** Reads the index and the path of a handle `index.kind.path`; the path may itself hold dots. */
    fun parse(id: String): Pair<Int, String> {
      val parts = id.split('.', limit = 3)
      require(parts.size == 3) { "Invalid node id: $id" }
      return parts[0].toInt() to parts[2]
    }
  }
}

/** A node of a [TypeScriptGoRemoteSourceFile]: its index, the byte offset of its record, and its id. */
data class TsGoRemoteNode(val index: Int, val byteIndex: Int, val id: TsGoNodeId)
