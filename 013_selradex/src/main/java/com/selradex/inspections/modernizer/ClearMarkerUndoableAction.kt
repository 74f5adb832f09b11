/*
 * Undoable action registered against a document so that undoing the change drops the syntax-update
 * marker. Undo resolves the first affected document and clears all markers for it; redo does
 * nothing.
 */
package com.selradex.inspections.modernizer

import com.intellij.openapi.command.undo.BasicUndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class ClearMarkerUndoableAction(private val project: Project, private val editor: Editor, document: Document) 
  :
  BasicUndoableAction(document) {
  override fun undo() {
    val reference = affectedDocuments?.firstOrNull() ?: return
    val document = reference.document ?: return
    GoSyntaxUpdateQuickFix.clearAllMarkers(project, editor, document)
  }

  override fun redo() {}
}
