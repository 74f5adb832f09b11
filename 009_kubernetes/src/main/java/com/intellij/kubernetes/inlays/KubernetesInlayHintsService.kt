/*
 * Forces the inlay hints of one PSI file to be recomputed. It finds every open editor of the
 * project whose document belongs to the file's virtual file, clears each editor's inlay-hint
 * modification stamp, then restarts the daemon for the file with the given reason.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresEdt

@RequiresEdt
fun refreshInlayHintsForFile(project: Project, file: PsiFile, reason: String) {
  val logger = fileLogger()
  logger.debug { "Refreshing inlay hints for file ${file.virtualFile}, reason: $reason" }

  // Matching on both project and file leaves editors of the same file in other projects untouched.
  val fileEditorManager = EditorFactory.getInstance().allEditors
    .filter { editor ->
      editor.project == project && FileDocumentManager.getInstance().getFile(editor.document) == file.virtualFile
    }
  fileEditorManager
    .forEach { editor -> InlayHintsPassFactoryInternal.clearModificationStamp(editor) }

  // Runs after the stamps are cleared, so the restarted analysis sees the cleared editors.
  DaemonCodeAnalyzer.getInstance(project).restart(file, reason)
}
