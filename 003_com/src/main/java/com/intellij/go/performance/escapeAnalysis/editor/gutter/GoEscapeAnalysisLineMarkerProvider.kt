/*
 * Builds escape-analysis gutter markers during the slow line-marker pass. It looks up the file's
 * allocations, keyed by 1-based line, through the project's GoEscapeAnalysisService, and emits at
 * most one marker per line, placed on the first leaf element of that line. Each marker's label,
 * base icon and colors come from events built from the line's deduplicated allocations, and its
 * tooltip is built from the same allocations. If the file's attached state is flagged invalidated,
 * the Other presentation colors are used in place of the dominant event's colors.
 */
package com.intellij.go.performance.escapeAnalysis.editor.gutter

import com.selradex.psi.GoFile
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.editor.GoEscapeAnalysisTooltipBuilder
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEvent
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventPresentation
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement

class GoEscapeAnalysisLineMarkerProvider : LineMarkerProvider {
  /**
   * Returns null so the fast pass adds nothing, and all markers come from collectSlowLineMarkers.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    val first = elements.firstOrNull() ?: return
    val file = first.containingFile as? GoFile ?: return
    val filePath = file.virtualFile?.path ?: return
    val allocations = file.project.service<GoEscapeAnalysisService>().getAllocationsForFile(filePath)
    if (allocations.isEmpty()) return
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return
    // A file with no attached state counts as not invalidated.
    val isInvalidated = file.getUserData(GoEscapeAnalysisStateKey.KEY)?.invalidated ?: false

    val markedLines = HashSet<Int>()
    val tooltipBuilder = GoEscapeAnalysisTooltipBuilder()

    for (element in elements) {
      ProgressManager.checkCanceled()
      if (element !is LeafPsiElement) continue
      // allocations are keyed by 1-based line numbers
      val lineNumber = document.getLineNumber(element.textOffset) + 1
      // Only the first leaf seen on each line is tried, and later leaves on that line are skipped
      // even when that line has no allocations.
      if (!markedLines.add(lineNumber)) continue

      val lineAllocations = allocations[lineNumber] ?: continue
      // Allocations from every group of the line are flattened, and those with an equal detail are
      // dropped, keeping the first.
      val uniqueAllocations = lineAllocations.values.flatten().distinctBy { it.detail }

      val events = uniqueAllocations.map { GoEscapeAnalysisEventFactory.fromAllocation(it) }
      val (label, allSameCategory) = computeLabelInfo(events)
      // With mixed labels, the event with the smallest severity value is chosen.
      val dominantEvent = if (allSameCategory) events.first() else highestSeverityEvent(events)
      val pres = if (isInvalidated) GoEscapeAnalysisEventPresentation.Other else dominantEvent.presentation
      // A base icon is shown only when every event shares one label.
      val baseIcon = if (allSameCategory) dominantEvent.presentation.gutterIcon else null

      val icon = GoEscapeAnalysisGutterIcon(
        baseIcon = baseIcon,
        label = label,
        count = events.size,
        badgeBg = pres.gutterBadgeBg,
        labelColor = pres.gutterBadgeFg,
      )

      val tooltip = tooltipBuilder.build(uniqueAllocations)

      // The same tooltip text is passed for both the tooltip and the accessible name, and clicking
      // the marker navigates through the line's unique allocations.
      result.add(LineMarkerInfo(
        element, element.textRange, icon,
        { tooltip },
        EscapeAnalysisNavigationHandler(uniqueAllocations),
        GutterIconRenderer.Alignment.RIGHT,
      ) { tooltip })
    }
  }

}

/**
 * Example: a single event labelled X gives (X, true), three events all labelled X give ("3 X",
 * true), and mixed labels give the bundle's merged label with the count and false.
 */
private fun computeLabelInfo(events: Collection<GoEscapeAnalysisEvent>): Pair<String, Boolean> =
  when {
    events.size == 1 -> events.first().shortLabel to true
    else -> {
      val categories = events.map { it.shortLabel }.toSet()
      if (categories.size == 1) "${events.size} ${categories.first()}" to true
      else GoPerformanceBundle.message("go.escape.analysis.gutter.merged.label", events.size) to false
    }
  }

/**
 * The smallest severity value counts as the highest severity here.
 */
private fun highestSeverityEvent(events: Collection<GoEscapeAnalysisEvent>): GoEscapeAnalysisEvent =
  events.minByOrNull { it.severity } ?: events.first()
