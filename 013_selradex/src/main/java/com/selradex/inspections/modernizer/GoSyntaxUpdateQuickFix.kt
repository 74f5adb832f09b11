package com.selradex.inspections.modernizer

import com.selradex.GoIcons
import com.intellij.codeInsight.hints.codeVision.ModificationStampUtil
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon

/**
 * Special marker interface, designed for providing quick fixes to update obsolete syntax.
 */
interface GoSyntaxUpdateQuickFix : CustomizableIntentionAction, Iconable {
  /**
   * Controls if it is possible to override intention bulb for syntax update functionality.
   *
   * @return true if possible to override
   */
  val isOverrideIntentionBulb: Boolean
    get() = true

  override fun getIcon(flags: Int): Icon {
    return GoIcons.SYNTAX_UPDATE
  }

  /**
   * Marks element, which is the root of quick fix.
   *
   * @param editor  marking editor
   * @param element element which is a "root" of the quick fix.
   * @see IntentionPreviewUtils.isPreviewElement
   */
  fun markForAnalyzeButton(editor: Editor, element: PsiElement) {
    // An element that is invalid or belongs to an intention preview is never marked.
    if (!element.isValid) {
      return
    }
    if (IntentionPreviewUtils.isPreviewElement(element)) {
      return
    }
    val file = element.containingFile ?: return
    val range = element.textRange
    markForAnalyzeButton(editor, file, range)
  }

  /**
   * Marks given range.
   *
   * @param editor editor in which range is marked
   * @param file   file for which range can be marked
   * @param range  marking range
   */
  fun markForAnalyzeButton(editor: Editor, file: PsiFile, range: TextRange) {
    if (!file.isValid) {
      return
    }
    if (IntentionPreviewUtils.isPreviewElement(file)) {
      return
    }

    val project = file.project
    val psiDocumentManager = PsiDocumentManager.getInstance(project)
    val document= psiDocumentManager.getDocument(file) ?: return
    // Rejects ranges outside the document, because createRangeMarker would otherwise throw.
    if (range.startOffset < 0 || range.startOffset > range.endOffset || range.endOffset > document.textLength) {
      return
    }

    // Registers the undo action so that undoing the fix also removes the marker.
    val rangeMarker = document.createRangeMarker(range)
    // clears the markers when undone
    UndoManager.getInstance(project)
      .undoableActionPerformed(ClearMarkerUndoableAction(project, editor, document))

    // State is stored only after PSI is committed, and a marker made invalid by edits in the
    // meantime is dropped.
    psiDocumentManager.performLaterWhenAllCommitted {
      if (!rangeMarker.isValid) {
        return@performLaterWhenAllCommitted
      }
      val data = GoSyntaxUpdateMarkerState(rangeMarker, document.modificationStamp)
      file.putUserData(GO_SYNTAX_UPDATE_STATE_KEY, data)
    }
  }

  companion object {
    /**
     * Also resets the editor's modification stamp so code vision computes again.
     */
    fun clearAllMarkers(project: Project, editor: Editor, document: Document) {
      val psiFile = PsiDocumentManager.getInstance(project).getCachedPsiFile(document)
      clearMarkerFromFile(psiFile)

      ModificationStampUtil.clearModificationStamp(editor)
    }

    fun clearMarkerFromFile(psiFile: PsiFile?) {
      // A null file, for example when no PSI is cached for the document, is ignored.
      psiFile ?: return

      val state = psiFile.getUserData(GO_SYNTAX_UPDATE_STATE_KEY) ?: return
      // The marker is disposed before the key is cleared, so that no live marker is left detached.
      state.rangeMarker.dispose()
      psiFile.putUserData(GO_SYNTAX_UPDATE_STATE_KEY, null)
    }
  }
}
