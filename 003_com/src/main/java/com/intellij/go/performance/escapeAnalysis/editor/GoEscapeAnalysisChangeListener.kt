package com.intellij.go.performance.escapeAnalysis.editor

import com.selradex.GoFileType
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.editor.highlighting.GoEscapeAnalysisHighlighter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectLocator
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotifications

/**
 * Tracks file modifications and manages invalidation state.
 *
 * When file is modified after escape analysis, dims highlights and shows warning.
 * When modification reverted exactly, re-enables highlights.
 */
internal class GoEscapeAnalysisChangeListener : DocumentListener {

  override fun documentChanged(event: DocumentEvent) {
    val document = event.document
    val file = FileDocumentManager.getInstance().getFile(document) ?: return
    if (file.fileType !is GoFileType) return

    val project = ProjectLocator.getInstance().guessProjectForFile(file) ?: return
    if (project.isDisposed) return

    // Only files that had escape analysis applied carry state; all other Go files stop here.
    val psiFile = PsiManager.getInstance(project).findFile(file) as? com.selradex.psi.GoFile ?: return
    val state = psiFile.getUserData(GoEscapeAnalysisStateKey.KEY) ?: return

    // Check if content matches original (modification stamp first, then length and text hash)
    val isReverted = when {
      // An unchanged modification stamp means nothing was edited since the snapshot; otherwise
      // length is compared before hashing the whole text, so a single-character change skips the
      // hash.
      document.modificationStamp == state.documentModStampWhenCreated -> true
      else -> document.textLength == state.documentContentLength &&
              document.text.hashCode() == state.documentContentHash
    }

    // Only a flip of the flag refreshes the UI; repeated edits while already invalidated, or while
    // still matching, return null and cost nothing further.
    val invalidationChange = when {
      !state.invalidated && !isReverted -> true  // Now modified
      state.invalidated && isReverted -> false   // Reverted
      else -> null  // No change needed
    }

    invalidationChange?.let { setInvalidationState(psiFile, state, project, it) }
  }

  /**
   * The state is replaced with a copy instead of being mutated, so readers see either the old or
   * the new flag, never a partial change.
   */
  private fun setInvalidationState(psiFile: com.selradex.psi.GoFile, state: GoEscapeAnalysisState, project: Project, isInvalid: Boolean) {
    // Atomic update via copy (modification stamp and hash already stored in state)
    psiFile.putUserData(GoEscapeAnalysisStateKey.KEY, state.copy(invalidated = isInvalid))
    refreshFileEscapeAnalysisUI(project, psiFile)
  }

  private fun refreshFileEscapeAnalysisUI(project: Project, psiFile: com.selradex.psi.GoFile) {
    // Snapshot invalidation state before EDT scheduling
    val isInvalidated = psiFile.getUserData(GoEscapeAnalysisStateKey.KEY)?.invalidated ?: false

    // Editor, daemon and notification calls run later on the UI thread, after this listener
    // returns.
    ApplicationManager.getApplication().invokeLater {
      // The project may be closed between scheduling and running.
      if (project.isDisposed) return@invokeLater

      val virtualFile = psiFile.virtualFile ?: return@invokeLater
      val fileEditorManager = FileEditorManager.getInstance(project)

      // Update highlighter colors for this file in all open editors
      fileEditorManager.allEditors.filterIsInstance<TextEditor>()
        .filter { it.file == virtualFile }
        .forEach { editor ->
          project.service<GoEscapeAnalysisHighlighter>()
            .updateHighlightColors(editor.editor, isInvalidated)
        }

      // Refresh gutter icons and banner
      DaemonCodeAnalyzer.getInstance(project).restart(psiFile, "Escape analysis invalidation state changed")
      EditorNotifications.getInstance(project).updateNotifications(virtualFile)
    }
  }
}
