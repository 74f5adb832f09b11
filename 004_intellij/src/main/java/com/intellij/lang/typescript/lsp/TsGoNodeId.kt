package com.intellij.lang.typescript.lsp

/**
 * Identifies an AST node of a file by its range and kind; the server takes it as a location in the
 * form `pos.end.kind.path`.
 */
data class TsGoNodeId(val pos: Int, val end: Int, val kind: Int, val path: String) {
  override fun toString(): String = "$pos.$end.$kind.$path"

  companion object {
    /** Reads `pos.end.kind.path`; the path may itself hold dots. */
    fun parse(id: String): TsGoNodeId {
      val parts = id.split('.', limit = 4)
      require(parts.size == 4) { "Invalid node id: $id" }
      return TsGoNodeId(parts[0].toInt(), parts[1].toInt(), parts[2].toInt(), parts[3])
    }
  }
}

/** A node of a [TypeScriptGoRemoteSourceFile]: its index, the byte offset of its record, and its id. */
data class TsGoRemoteNode(val index: Int, val byteIndex: Int, val id: TsGoNodeId)
