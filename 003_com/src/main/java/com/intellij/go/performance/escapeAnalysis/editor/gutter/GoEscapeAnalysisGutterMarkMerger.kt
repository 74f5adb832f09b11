/*
 * Merges the gutter marks on a line into one mark when more than one of them carries a
 * GoEscapeAnalysisGutterIcon. The escape marks are replaced by a single renderer whose icon shows
 * the sum of their counts and whose tooltip joins theirs. All other marks keep their order, and
 * the merged mark is appended after them.
 */
package com.intellij.go.performance.escapeAnalysis.editor.gutter

import com.intellij.codeInsight.daemon.GutterMark
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.openapi.editor.GutterMarkPreprocessor
import com.intellij.openapi.editor.markup.GutterIconRenderer
import javax.swing.Icon

class GoEscapeAnalysisGutterMarkMerger : GutterMarkPreprocessor {
  override fun processMarkers(list: List<GutterMark>): List<GutterMark> {
    val escapeMarks = list.filter { it.icon is GoEscapeAnalysisGutterIcon }
    // Zero or one escape mark needs no merging, so the input list is returned as is.
    if (escapeMarks.size <= 1) return list

    // Example: escape marks with counts 2 and 3 give a merged count of 5.
    val totalCount = escapeMarks.sumOf { (it.icon as GoEscapeAnalysisGutterIcon).count }
    val otherMarks = list.filter { it.icon !is GoEscapeAnalysisGutterIcon }

    // The badge colors come from the first escape mark only, and the colors of later marks are
    // dropped.
    val firstEscapeIcon = escapeMarks.first().icon as GoEscapeAnalysisGutterIcon
    val mergedIcon = GoEscapeAnalysisGutterIcon(
      baseIcon = null,
      label = GoPerformanceBundle.message("go.escape.analysis.gutter.merged.label", totalCount),
      count = totalCount,
      badgeBg = firstEscapeIcon.badgeBg,
      labelColor = firstEscapeIcon.labelColor
    )

    // Marks with no tooltip text are skipped, and the rest are joined with HTML line breaks.
    val combinedTooltip = escapeMarks.mapNotNull { it.tooltipText }.joinToString("<br>")
    val mergedRenderer = MergedEscapeAnalysisGutterRenderer(mergedIcon, combinedTooltip, escapeMarks)
    return otherMarks + mergedRenderer
  }
}

private class MergedEscapeAnalysisGutterRenderer(
  private val mergedIcon: Icon,
  private val tooltip: String,
  private val originalMarks: List<GutterMark>,
) : GutterIconRenderer() {
  override fun getIcon(): Icon = mergedIcon
  override fun getAlignment(): Alignment = Alignment.RIGHT
  override fun getTooltipText(): String = tooltip
  /**
   * Equality and hash depend only on the wrapped marks, so merges of equal mark lists compare
   * equal.
   */
  override fun equals(other: Any?): Boolean =
    other is MergedEscapeAnalysisGutterRenderer && originalMarks == other.originalMarks

  override fun hashCode(): Int = originalMarks.hashCode()
}
