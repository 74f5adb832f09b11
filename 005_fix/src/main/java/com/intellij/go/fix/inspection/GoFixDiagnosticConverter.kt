/*
 * Turns analysis diagnostics into IntelliJ problem descriptors, messages and quick fixes. Each
 * diagnostic's range is resolved against the document, and a diagnostic is dropped if its range is
 * missing, empty, or has no PSI element under it. The problem is anchored to the smallest element
 * covering the range, and the descriptor stores the range relative to that element. Suggested
 * fixes for which GoFixSuggestedQuickFix.create returns null are quietly left out.
 */
package com.intellij.go.fix.inspection

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.go.fix.GoFixBundle
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.go.fix.model.GoAnalysisOffsetMapper
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

internal object GoFixDiagnosticConverter {
  /**
   * A blank diagnostic message falls back to the bundle's generic inspection text.
   */
  fun message(diagnostic: GoAnalysisDiagnostic): String =
    diagnostic.message.ifBlank { GoFixBundle.message("go.fix.inspection.message") }

  fun suggestedFixes(
    psiFile: PsiFile,
    diagnostic: GoAnalysisDiagnostic,
    document: Document,
    offsetMapper: GoAnalysisOffsetMapper,
    pass: GoFixPass,
  ): List<GoFixSuggestedQuickFix> =
    diagnostic.suggestedFixes.mapNotNull { suggestedFix ->
      GoFixSuggestedQuickFix.create(psiFile, suggestedFix, document, offsetMapper, pass)
    }

  fun toProblemDescriptors(
    psiFile: PsiFile,
    document: Document,
    offsetMapper: GoAnalysisOffsetMapper,
    diagnostics: List<GoAnalysisDiagnostic>,
    manager: InspectionManager,
    pass: GoFixPass,
  ): List<ProblemDescriptor> {
    val descriptors = ArrayList<ProblemDescriptor>(diagnostics.size)
    for (diagnostic in diagnostics) {
      val range = diagnostic.diagnosticRange(psiFile, document) ?: continue
      // Skipped here, before fixes are built, because problemElement would reject an empty range
      // anyway.
      if (range.isEmpty) continue
      val suggestedFixes = suggestedFixes(psiFile, diagnostic, document, offsetMapper, pass)
      val fixes = suggestedFixes.toTypedArray<LocalQuickFix>()
      val element = problemElement(psiFile, range) ?: continue

      // onTheFly is false, and GENERIC_ERROR_OR_WARNING lets the severity set for the inspection
      // decide how the problem is shown.
      val problemDescriptor = manager.createProblemDescriptor(
        element,
        rangeInElement(element, range),
        message(diagnostic),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
        false,
        *fixes,
      )
      descriptors += problemDescriptor
    }
    return descriptors
  }

  fun problemElement(psiFile: PsiFile, range: TextRange): PsiElement? {
    if (range.isEmpty) return null
    val start = psiFile.findElementAt(range.startOffset) ?: return null
    // endOffset is exclusive, so the last covered character sits at endOffset - 1; for range
    // 10..15 the leaf at offset 14 is used.
    val end = psiFile.findElementAt(range.endOffset - 1) ?: return null
    return if (start == end) start else PsiTreeUtil.findCommonParent(start, end)
  }

  // Null means the problem covers the whole element.
  private fun rangeInElement(element: PsiElement, range: TextRange): TextRange? {
    val elementRange = element.textRange
    // Example: an element at 100..120 with a range of 105..110 gives 5..10 inside the element.
    return if (elementRange == range) null else range.shiftLeft(elementRange.startOffset)
  }
}
