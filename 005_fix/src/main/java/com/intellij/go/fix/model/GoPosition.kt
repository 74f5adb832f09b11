/*
 * Parses positions written as name:line:column and resolves them to document offsets. parse splits
 * at the last two colons, so a file name that contains colons stays whole. toOffset checks that
 * the line exists, then lets the offset mapper place the column within that line.
 */
package com.intellij.go.fix.model

import com.intellij.openapi.editor.Document

// Line and column are 1-based.
internal data class GoPosition(
  val fileName: String,
  val line: Int,
  val column: Int,
) {
  fun toOffset(document: Document): Int? {
    val lineIndex = line - 1
    if (lineIndex !in 0..<document.lineCount) return null
    val lineStartOffset = document.getLineStartOffset(lineIndex)
    val lineEndOffset = document.getLineEndOffset(lineIndex)
    return GoAnalysisOffsetMapper(document.charsSequence)
      .toDocumentOffset(lineStartOffset, lineEndOffset, column - 1)
  }

  internal companion object {
    fun parse(value: String): GoPosition? {
      if (value.isBlank()) return null
      val columnSeparator = value.lastIndexOf(':')
      if (columnSeparator < 0) return null
      val lineSeparator = value.lastIndexOf(':', columnSeparator - 1)
      if (lineSeparator < 0) return null
      val line = value.substring(lineSeparator + 1, columnSeparator).toIntOrNull() ?: return null
      val column = value.substring(columnSeparator + 1).toIntOrNull() ?: return null
      if (line <= 0 || column <= 0) return null
      return GoPosition(value.substring(0, lineSeparator), line, column)
    }
  }
}
