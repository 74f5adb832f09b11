/*
 * Wraps a fix suggested by a Go analysis pass as an editor quick fix that rewrites the document.
 * The companion factory turns each edit for this file into a range marker plus the text it covered
 * when the fix was built. The fix is offered only while every marker still covers exactly that
 * text. On invoke, the replacements are applied from the end of the document backwards and the
 * document is committed. Outside preview, highlights carrying this same fix instance are then
 * disposed.
 */
package com.intellij.go.fix.inspection

import com.selradex.inspections.modernizer.GoTextRangeSyntaxUpdateQuickFix
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInspection.ex.QuickFixWrapper
import com.intellij.go.fix.GoFixBundle
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.execution.GoFixService
import com.intellij.go.fix.model.GoAnalysisOffsetMapper
import com.intellij.go.fix.model.GoAnalysisSuggestedFix
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.openapi.diagnostic.ReportingClassSubstitutor

class GoFixSuggestedQuickFix private constructor(
  private val pass: GoFixPass,
  private val fixText: String,
  @FileModifier.SafeFieldForPreview
  private val edits: List<TextEdit>,
) : GoTextRangeSyntaxUpdateQuickFix(), ReportingClassSubstitutor {

  /**
   * Records where one edit applies and the text it covered when the fix was built, so that later
   * changes to the document can be detected.
   */
  private data class TextEdit(
    val rangeMarker: RangeMarker,
    val expectedText: String,
    val new: String,
  ) {
    /**
     * Returns null when the marker was invalidated, lies outside the document, or no longer covers
     * the recorded text.
     */
    fun toReplacement(document: Document): Pair<TextRange, String>? {
      if (!rangeMarker.isValid) return null
      val range = rangeMarker.textRange
      if (range.startOffset < 0 || range.endOffset > document.textLength) return null
      if (document.getText(range) != expectedText) return null
      return range to new
    }
  }

  override fun getSubstitutedClass(): Class<*> = reportingInspectionClass(pass)

  override fun getText(): String = fixText

  override fun getFamilyName(): String = GoFixBundle.message("go.fix.quickfix.apply.family")

  override fun isAvailable(
    project: Project,
    editor: Editor?,
    file: PsiFile?,
  ): Boolean {
    if (file == null) return false
    val document = PsiDocumentManager.getInstance(project).getDocument(file)
                   ?: file.viewProvider.document
                   ?: return false
    // Availability needs every edit to still match, since collectReplacements returns an empty
    // list as soon as any one edit is stale.
    return collectReplacements(document).isNotEmpty()
  }

  override fun invoke(
    project: Project,
    file: PsiFile,
    editor: Editor?,
  ) {
    val psiDocumentManager = PsiDocumentManager.getInstance(project)
    val document = psiDocumentManager.getDocument(file) ?: file.viewProvider.document ?: return
    val replacements = collectReplacements(document)
    if (replacements.isEmpty()) return

    val isPreview = IntentionPreviewUtils.isPreviewElement(file)
    // Highlights are gathered before editing and disposed after the commit; preview files skip
    // both steps.
    val highlightsToHide = if (isPreview) emptyList() else collectHighlightsToHide(project, document)

    if (editor != null && GoFixService.getInstance(project).getCachedApplicableProblemCount() > 1) {
      val range = affectedRange(replacements, document.textLength)
      if (range != null) {
        markForAnalyzeButton(editor, file, range)
      }
    }

    // Replacements arrive sorted by descending start offset, so each one leaves the offsets of
    // those still to apply unchanged.
    for ((range, replacement) in replacements) {
      document.replaceString(range.startOffset, range.endOffset, replacement)
    }
    psiDocumentManager.commitDocument(document)
    if (!isPreview) {
      hideHighlights(project, highlightsToHide)
    }
  }

  /**
   * Returns all replacements or none, because a single stale edit yields an empty list. The list
   * is sorted by start, then end, both descending. Reversing first means edits with equal ranges
   * end up in reverse creation order, since sortedWith is stable. Example: ranges [2,5) and
   * [10,12) come out as [10,12) then [2,5).
   */
  private fun collectReplacements(document: Document): List<Pair<TextRange, String>> {
    val replacements = ArrayList<Pair<TextRange, String>>(edits.size)
    for (edit in edits) {
      val replacement = edit.toReplacement(document) ?: return emptyList()
      replacements.add(replacement)
    }
    return replacements.asReversed().sortedWith(
      compareByDescending<Pair<TextRange, String>> { it.first.startOffset }
        .thenByDescending { it.first.endOffset },
    )
  }

  /**
   * Spans from the smallest start to the largest end over all replacements. An empty span, such as
   * pure insertions at offset 7 in a 20-char document, widens to [7,8). The start is clamped to
   * textLength-1, and an empty document gives null.
   */
  private fun affectedRange(
    replacements: List<Pair<TextRange, String>>,
    textLength: Int,
  ): TextRange? {
    val start = replacements.minOfOrNull { it.first.startOffset } ?: return null
    val end = replacements.maxOf { it.first.endOffset }
    return when {
      start < end -> TextRange.create(start, end)
      textLength == 0 -> null
      else -> {
        val clampedStart = start.coerceIn(0, textLength - 1)
        TextRange.create(clampedStart, clampedStart + 1)
      }
    }
  }

  private fun collectHighlightsToHide(
    project: Project,
    document: Document,
  ): List<HighlightInfo> {
    val highlights = mutableListOf<HighlightInfo>()
    // Scans the whole document; returning true keeps processing every highlight.
    DaemonCodeAnalyzerEx.processHighlights(document, project, null, 0, document.textLength) { info ->
      if (hasThisQuickFix(info)) {
        highlights.add(info)
      }
      true
    }
    return highlights
  }

  private fun hasThisQuickFix(highlight: HighlightInfo): Boolean {
    return highlight.findRegisteredQuickFix { descriptor, _ ->
      if (isThisQuickFix(descriptor.action)) true else null
    } == true
  }

  /**
   * Compares by identity after unwrapping delegates and quick-fix wrappers, so only this exact
   * instance matches, not other fixes of the same class.
   */
  private fun isThisQuickFix(action: IntentionAction): Boolean {
    val unwrapped = IntentionActionDelegate.unwrap(action)
    return unwrapped === this || QuickFixWrapper.unwrap(unwrapped) === this
  }

  companion object {
    internal fun create(
      file: PsiFile,
      fix: GoAnalysisSuggestedFix,
      pass: GoFixPass,
    ): GoFixSuggestedQuickFix? {
      val document = PsiDocumentManager.getInstance(file.project).getDocument(file)
                     ?: file.viewProvider.document
                     ?: return null
      return create(file, fix, document, GoAnalysisOffsetMapper(document.charsSequence), pass)
    }

    internal fun create(
      file: PsiFile,
      fix: GoAnalysisSuggestedFix,
      document: Document,
      offsetMapper: GoAnalysisOffsetMapper,
      pass: GoFixPass,
    ): GoFixSuggestedQuickFix? {
      // Edits for other files are dropped; if any remaining edit cannot map to a range, no fix is
      // created at all.
      val matchingEdits = fix.edits.filter { it.matchesFile(file) }
      val edits = ArrayList<TextEdit>(matchingEdits.size)
      for (edit in matchingEdits) {
        val range = edit.toTextRange(offsetMapper) ?: return null
        val rangeMarker = document.createRangeMarker(range)
        // Captured now so that toReplacement can later refuse to apply when the text under the
        // marker has changed.
        val expectedText = document.getText(range)
        edits.add(TextEdit(rangeMarker, expectedText, edit.new))
      }
      if (edits.isEmpty()) return null

      // A blank message falls back to the family name text.
      val text = fix.message.ifBlank { GoFixBundle.message("go.fix.quickfix.apply.family") }
      return GoFixSuggestedQuickFix(pass, text, edits)
    }
  }
}
