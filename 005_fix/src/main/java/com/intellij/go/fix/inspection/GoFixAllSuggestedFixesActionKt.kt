/*
 * Turns analysis diagnostics into a flat list of text replacements for one document. For each
 * diagnostic it locates its range and drops it if excluded or suppressed. It then takes the first
 * suggested fix with an edit for this file and keeps that fix only if its edits clash neither with
 * each other nor with replacements already accepted. Identical empty insertions at one offset are
 * kept once, and the list is sorted from the document end.
 */
@file:JvmName("GoFixAllSuggestedFixesActionKt")

package com.intellij.go.fix.inspection

import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.go.fix.model.GoAnalysisOffsetMapper
import com.intellij.go.fix.model.GoAnalysisTextEdit
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Earlier diagnostics win, and a clashing fix is skipped whole, never partly applied. Example:
 * fixes replacing 10..20 and then 15..25 yield only the first. Insertions at one offset end up in
 * collection order, because reversing before the stable sort applies the later one first.
 */
internal fun collectGoFixAllReplacements(
  file: PsiFile,
  document: Document,
  diagnostics: List<GoAnalysisDiagnostic>,
  excludedRanges: Set<TextRange> = emptySet(),
  suppressedChecker: (PsiElement) -> Boolean = { false },
): List<Pair<TextRange, String>> {
  val replacements = mutableListOf<Pair<TextRange, String>>()
  // One mapper over the unedited text serves every edit, so all ranges refer to the document
  // before any replacement.
  val offsetMapper = GoAnalysisOffsetMapper(document.charsSequence)

  for (diagnostic in diagnostics) {
    val diagnosticRange = diagnostic.diagnosticRange(file, document) ?: continue
    if (shouldSkipDiagnostic(file, diagnosticRange, excludedRanges, suppressedChecker)) continue

    val fix = diagnostic.suggestedFixes.firstOrNull { fix -> fix.edits.any { it.matchesFile(file) } } ?: continue

    val fixReplacements = collectReplacements(file, offsetMapper, fix.edits)
    // A fix comes back empty when any of its edits cannot be mapped, and it is dropped, as is one
    // whose own edits overlap.
    if (fixReplacements.isEmpty() || hasConflictingRanges(fixReplacements)) continue
    if (fixReplacements.any { (newRange, _) -> replacements.any { (existingRange, _) -> rangesConflict(newRange, existingRange) } }) continue

    replacements += fixReplacements
  }
  // Sorted from the end of the document so that applying one replacement keeps the offsets of the rest valid
  return replacements
      .let(::deduplicateEmptyInsertions)
      .asReversed()
      .sortedWith(compareByDescending<Pair<TextRange, String>> { it.first.startOffset }.thenByDescending { it.first.endOffset })
}

/**
 * Keeps the first of identical insertions at an offset, and non-empty ranges always pass. Example:
 * two insertions of the same text at offset 0 leave one, while different texts there both stay.
 */
private fun deduplicateEmptyInsertions(replacements: List<Pair<TextRange, String>>): List<Pair<TextRange, String>> {
  val seen = hashSetOf<Pair<Int, String>>()
  return replacements.filter { (range, replacement) ->
    !range.isEmpty || seen.add(range.startOffset to replacement)
  }
}

private fun shouldSkipDiagnostic(file: PsiFile,
                                 diagnosticRange: TextRange,
                                 excludedRanges: Set<TextRange>,
                                 suppressedChecker: (PsiElement) -> Boolean,
): Boolean {
  // Excluded ranges match only by equality, not by overlap.
  if (diagnosticRange in excludedRanges) return true
  // A diagnostic with no problem element is never treated as suppressed.
  return GoFixDiagnosticConverter.problemElement(file, diagnosticRange)?.let(suppressedChecker) == true
}

private fun collectReplacements(
  file: PsiFile,
  offsetMapper: GoAnalysisOffsetMapper,
  edits: List<GoAnalysisTextEdit>,
): List<Pair<TextRange, String>> {
  return edits.mapNotNull { edit ->
    if (!edit.matchesFile(file)) return@mapNotNull null
    // The non-local return makes one unmappable edit discard the whole fix. Edits for other files
    // are only skipped one by one.
    val range = edit.toTextRange(offsetMapper) ?: return emptyList()
    range to edit.new
  }
}

/**
 * Checks every pair once, so the cost is quadratic in the number of edits.
 */
private fun hasConflictingRanges(replacements: List<Pair<TextRange, String>>): Boolean = replacements.indices
  .any { i -> (i + 1 until replacements.size).any { j -> rangesConflict(replacements[i].first, replacements[j].first) } }

/**
 * Two non-empty ranges clash when they share a character. Touching ranges such as 0..5 and 5..9 do
 * not, since the larger start 5 is not below the smaller end 5.
 */
private fun rangesConflict(first: TextRange, second: TextRange): Boolean {
  // Two insertions never conflict here, even at the same offset. Identical ones are handled by
  // deduplicateEmptyInsertions.
  if (first.isEmpty || second.isEmpty) {
    // An insertion conflicts only when it lies strictly inside the other range
    val empty = if (first.isEmpty) first else second
    val nonEmpty = if (first.isEmpty) second else first
    // Example: an insertion at 5 conflicts with 3..8 but not with 5..8 or 3..5.
    return empty.startOffset > nonEmpty.startOffset && empty.startOffset < nonEmpty.endOffset
  }
  return maxOf(first.startOffset, second.startOffset) < minOf(first.endOffset, second.endOffset)
}
