// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
@file:JvmName("LspUtil")

package com.intellij.platform.lsp.util

import com.intellij.openapi.editor.Document
import org.eclipse.lsp4j.Position

/** The LSP position (line, UTF-16 column) of [offset]. */
fun Document.getLsp4jPosition(offset: Int): Position {
  val line = getLineNumber(offset)
  return Position(line, offset - getLineStartOffset(line))
}

/** The offset of [position], or null when it lies outside the text. */
fun Document.getOffsetInDocument(position: Position): Int? {
  if (position.line < 0 || position.character < 0) return null
  if (position.line >= lineCount) return if (position.line == lineCount && position.character == 0) textLength else null
  val offset = getLineStartOffset(position.line) + position.character
  return if (offset <= getLineEndOffset(position.line)) offset else null
}

@JvmName("offsetInDocument")
fun getOffsetInDocument(document: Document, position: Position): Int? = document.getOffsetInDocument(position)
