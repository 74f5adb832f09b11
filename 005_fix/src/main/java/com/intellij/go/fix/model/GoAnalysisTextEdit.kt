/*
 * Describes one replacement of a file region by new text and turns its raw start and end offsets
 * into an editor TextRange. Each toTextRange overload wraps its input and hands it down to the
 * offset-mapper version, which does the conversion.
 */
package com.intellij.go.fix.model

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

internal class GoAnalysisTextEdit {
  // The file's name.
  var filename: String = ""

  // Offsets of the region within the file to be replaced.
  var start: Int = 0
  var end: Int = 0

  // Replacement text.
  var new: String = ""

  internal fun matchesFile(file: PsiFile): Boolean =
    file.matchesFile(filename)

  internal fun toTextRange(document: Document): TextRange? =
    toTextRange(document.charsSequence)

  internal fun toTextRange(text: CharSequence): TextRange? =
    toTextRange(GoAnalysisOffsetMapper(text))

  internal fun toTextRange(offsetMapper: GoAnalysisOffsetMapper): TextRange? {
    val startOffset = offsetMapper.toDocumentOffset(start) ?: return null
    val endOffset = offsetMapper.toDocumentOffset(end) ?: return null
    // If either offset cannot be mapped, no range is returned. An end that maps before the start
    // is clamped to it, so a start of 10 and an end of 7 give the empty range 10..10.
    return TextRange.create(startOffset, endOffset.coerceAtLeast(startOffset))
  }
}
