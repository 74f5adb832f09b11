/*
 * Applies, in one edit, the first in-file suggested fix of every diagnostic that one Go fix pass
 * reports for a file. Callers may first set excluded ranges and a suppression predicate. invoke
 * then fetches the pass result, builds non-conflicting replacements through
 * collectGoFixAllReplacements, writes them into the document and commits it.
 */
package com.intellij.go.fix.inspection

import com.selradex.inspections.modernizer.ExcludableFixAllAction
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.go.fix.GoFixBundle
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.execution.GoFixService
import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.PsiUpdateModCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal class GoFixAllSuggestedFixesAction(
  file: PsiFile,
  @FileModifier.SafeFieldForPreview private val pass: GoFixPass,
) : PsiUpdateModCommandAction<PsiFile>(file), ExcludableFixAllAction {
  @FileModifier.SafeFieldForPreview
  private val originalVirtualFile = file.virtualFile
  /**
   * Diagnostic ranges that must not be fixed. The set is empty until setExcludedRanges is called
   * before invoke, so by default nothing is excluded.
   */
  private var excludedRanges: Set<TextRange> = emptySet()
  /**
   * Predicate over a diagnostic's problem element. The default returns false, so no diagnostic
   * counts as suppressed unless a checker is set.
   */
  private var suppressedChecker: (PsiElement) -> Boolean = { false }

  override fun getFamilyName(): String = GoFixBundle.message("go.fix.quickfix.apply.all.family")
  override fun setSuppressedChecker(checker: (PsiElement) -> Boolean) {
    this.suppressedChecker = checker
  }

  override fun setExcludedRanges(ranges: Set<TextRange>) {
    excludedRanges = ranges
  }

  override fun invoke(context: ActionContext, file: PsiFile, updater: ModPsiUpdater) {
    // The lookup uses the file captured at construction rather than the file handed to invoke.
    // Without one, the action changes nothing.
    val originalVirtualFile = originalVirtualFile ?: return
    val psiDocumentManager = PsiDocumentManager.getInstance(context.project())
    val document = psiDocumentManager.getDocument(file) ?: file.viewProvider.document ?: return

    // Diagnostics are fetched at invoke time, so they reflect the service's current result for
    // this pass.
    val diagnostics = getDiagnostics(context.project(), originalVirtualFile)
    val replacements = collectGoFixAllReplacements(file, document, diagnostics, excludedRanges, suppressedChecker)
    if (replacements.isEmpty()) return

    for ((range, replacement) in replacements) {
      document.replaceString(range.startOffset, range.endOffset, replacement)
    }
    // Committing makes the PSI tree match the edited text before the updater finishes.
    psiDocumentManager.commitDocument(document)
  }

  /**
   * Blocks the caller, cancellably, until the service's result arrives. It then merges the
   * diagnostic lists of every pass entry into one list.
   */
  private fun getDiagnostics(project: Project, virtualFile: VirtualFile): List<GoAnalysisDiagnostic> = runBlockingCancellable {
    GoFixService.getInstance(project).getResult(pass, virtualFile)
      .await()
      .passes.values
      .flatten()
  }

}
