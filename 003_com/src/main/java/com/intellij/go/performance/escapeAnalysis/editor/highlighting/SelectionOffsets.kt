/*
 * Captures the editor's selection start and end offsets once, when the object is built.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.openapi.editor.Editor

internal class SelectionOffsets(editor: Editor) {
  val startOffset: Int = editor.selectionModel.selectionStart
  val endOffset: Int = editor.selectionModel.selectionEnd
}
