/*
 * When a Go file is opened and the escape analysis service has output, the file's allocations are
 * stored on the PSI file together with the document's modification stamp, text length and text
 * hash. Highlights are then applied to the selected text editor, and the daemon is restarted so
 * the annotator picks up the new state. The stored stamp, length and hash are what
 * GoEscapeAnalysisChangeListener compares against to tell an edit from an exact revert.
 */
package com.intellij.go.performance.escapeAnalysis.editor

import com.selradex.psi.GoFile
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.editor.highlighting.GoEscapeAnalysisHighlighter
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager

/**
 * Restores escape analysis highlights when Go files are opened.
 *
 * Reads allocations from [GoEscapeAnalysisService] and stores them on the PSI file
 * together with a snapshot of the document state.
 */
internal class GoEscapeAnalysisFileEditorListener : FileEditorManagerListener {
  override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
    val project = source.project
    val service = project.service<GoEscapeAnalysisService>()
    // Without analysis output, nothing is stored or highlighted and the daemon is not restarted.
    if (!service.hasOutput()) return

    // Only process Go files
    if (file.extension != "go") return

    val goFile = PsiManager.getInstance(project).findFile(file) as? GoFile ?: return
    val filePath = file.path

    // Store allocations on PSI file
    val allocations = service.getAllocationsForFile(filePath)
    // A file with no allocations gets no new state, and any state already on the PSI file is left
    // as it was.
    if (allocations.isNotEmpty()) {
      val document = PsiDocumentManager.getInstance(project).getDocument(goFile)
      // If no document is found, the stamp, length and hash are all stored as 0.
      goFile.putUserData(GoEscapeAnalysisStateKey.KEY, GoEscapeAnalysisState(
        allocations,
        documentModStampWhenCreated = document?.modificationStamp ?: 0L,
        documentContentLength = document?.textLength ?: 0,
        documentContentHash = document?.text?.hashCode() ?: 0
      ))
    }

    // Only the selected editor for this file is highlighted here.
    val textEditor = source.getSelectedEditor(file) as? TextEditor
    if (textEditor != null) {
      project.service<GoEscapeAnalysisHighlighter>()
        .applyHighlightsToFile(goFile, textEditor.editor)
    }

    // Refresh annotator state
    DaemonCodeAnalyzer.getInstance(project).restart(goFile, "Escape analysis highlights applied")
  }
}
