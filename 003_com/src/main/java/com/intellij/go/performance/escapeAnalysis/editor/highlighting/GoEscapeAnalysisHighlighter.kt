/*
 * Adds escape-analysis highlights to a Go file's editor and removes them again. It fetches the
 * file's allocations from GoEscapeAnalysisService, keyed by 1-based line and then by column, and
 * turns each one into a document range. Each range gets two highlighters: one in the editor markup
 * model that paints the background through GoEscapeAnalysisHighlighterRenderer, and one in the
 * document markup model that carries the tooltip. All highlighters are tagged with
 * ESCAPE_HIGHLIGHT_KEY, and the clear and recolor methods find them by that tag. When the file's
 * state is invalidated, the neutral Other background replaces each event's own color.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.selradex.psi.GoFile
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.editor.GoEscapeAnalysisTooltipBuilder
import com.intellij.go.performance.escapeAnalysis.editor.gutter.GoEscapeAnalysisGutterIcon
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventPresentation
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.openapi.diagnostic.Logger

@Service(Service.Level.PROJECT)
internal class GoEscapeAnalysisHighlighter(private val project: Project) {

  /**
   * Returns without adding anything if the file has no virtual file path, no recorded allocations
   * or no document. A missing state counts as not invalidated. Each line's entries are highlighted
   * separately, and one tooltip builder is shared by all of them.
   */
  fun applyHighlightsToFile(file: GoFile, editor: Editor) {
    val filePath = file.virtualFile?.path ?: return
    val escapeService = project.service<GoEscapeAnalysisService>()
    val allocationsByLine = escapeService.getAllocationsForFile(filePath)
    if (allocationsByLine.isEmpty()) return

    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
    val state = file.getUserData(GoEscapeAnalysisStateKey.KEY)
    val isInvalidated = state?.invalidated ?: false
    val tooltipBuilder = GoEscapeAnalysisTooltipBuilder()

    for ((lineNumber, columnMap) in allocationsByLine) {
      val entries = collectEntries(columnMap, lineNumber, document, file)
      if (entries.isEmpty()) continue

      applyLineHighlights(entries, lineNumber, editor, document, filePath, isInvalidated, tooltipBuilder)
    }

    installMouseListeners(editor)
  }

  /**
   * Only editor highlighters store ESCAPE_ORIGINAL_COLOR_KEY, so tooltip highlighters are skipped.
   * Setting invalidated back to false restores each highlighter's own event color. The existing
   * renderer is reused where possible, and a new one is set only when another renderer type is
   * installed.
   */
  fun updateHighlightColors(editor: Editor, invalidated: Boolean) {
    val markupModel = editor.markupModel
    for (highlighter in markupModel.allHighlighters) {
      if (highlighter.getUserData(ESCAPE_HIGHLIGHT_KEY) != true) continue
      val originalColor = highlighter.getUserData(ESCAPE_ORIGINAL_COLOR_KEY) ?: continue
      val bgColor = if (invalidated) GoEscapeAnalysisEventPresentation.Other.highlightBg else originalColor
      val renderer = highlighter.customRenderer as? GoEscapeAnalysisHighlighterRenderer
      if (renderer != null) {
        renderer.backgroundColor = bgColor
      }
      else {
        highlighter.customRenderer = GoEscapeAnalysisHighlighterRenderer(bgColor)
      }
    }
  }

  /**
   * Lines are 1-based, and anything outside 1..lineCount returns an empty list. Each allocation is
   * handled on its own: if its range is null or computing it throws, only that allocation is
   * dropped.
   */
  private fun collectEntries(
    columnMap: Map<Int, List<GoEscapeAnalysisState.Allocation>>,
    lineNumber: Int,
    document: Document,
    file: GoFile,
  ): List<HighlightEntry> {
    if (lineNumber < 1 || lineNumber > document.lineCount) return emptyList()
    val lineStartOffset = document.getLineStartOffset(lineNumber - 1)
    return columnMap.values.flatten().mapNotNull { allocation ->
      try {
        val column = allocation.column
        // Columns are 1-based. With a line start of 100, column 5 gives offset 104, and column 0
        // or below is clamped to 100.
        val startOffset = (lineStartOffset + (column - 1).coerceAtLeast(0))
        val rangeCalculator = service<GoEscapeAnalysisRangeCalculator>()
        val range = rangeCalculator.computeHighlightRange(allocation, document, file, startOffset) ?: return@mapNotNull null
        HighlightEntry(range, allocation, startOffset)
      }
      catch (e: Exception) {
        LOG.warn("Failed to compute range at line $lineNumber, column ${allocation.column}", e)
        null
      }
    }
  }

  private fun applyLineHighlights(
    entries: List<HighlightEntry>,
    lineNumber: Int,
    editor: Editor,
    document: Document,
    filePath: String,
    isInvalidated: Boolean,
    tooltipBuilder: GoEscapeAnalysisTooltipBuilder,
  ) {
    // If any two ranges on the line overlap, all entries on that line are merged into one
    // highlight, not just the overlapping pair.
    val hasOverlapping = hasOverlappingRanges(entries)

    if (hasOverlapping) {
      applyMergedHighlight(entries, lineNumber, editor, document, filePath, isInvalidated, tooltipBuilder)
    }
    else {
      for (entry in entries) {
        applySingleHighlight(entry, lineNumber, editor, document, filePath, isInvalidated, tooltipBuilder)
      }
    }
  }

  /**
   * Ranges are end-exclusive, so touching ranges do not count as overlapping. Sorted [10,20) and
   * [15,25) overlap because 20 > 15, while [10,15) and [15,20) do not because 15 > 15 is false.
   */
  private fun hasOverlappingRanges(entries: List<HighlightEntry>): Boolean {
    if (entries.size <= 1) return false
    return entries
      .sortedBy { it.range.startOffset }
      .zipWithNext()
      .any { (a, b) -> a.range.endOffset > b.range.startOffset }
  }

  // Overlapping entries are shown as one highlight over the trimmed line, colored by the most severe event.
  private fun applyMergedHighlight(
    entries: List<HighlightEntry>,
    lineNumber: Int,
    editor: Editor,
    document: Document,
    filePath: String,
    isInvalidated: Boolean,
    tooltipBuilder: GoEscapeAnalysisTooltipBuilder,
  ) {
    // A line that is only whitespace yields null, and then nothing is highlighted for that line.
    val mergedRange = computeMergedLineRange(lineNumber, document) ?: return
    // The entry with the lowest severity value is chosen, and on a tie the first such entry wins.
    // Its detail and presentation stand for the whole line.
    val topEntry = entries.minBy { GoEscapeAnalysisEventFactory.fromAllocation(it.allocation).severity }
    val topEvent = GoEscapeAnalysisEventFactory.fromAllocation(topEntry.allocation)
    val categories = entries.map { GoEscapeAnalysisEventFactory.fromAllocation(it.allocation).type }.distinct()

    addEditorHighlighter(editor, mergedRange, topEvent.presentation, topEntry.allocation.detail, categories, isInvalidated)

    // The tooltip still lists every allocation with its own start offset, even though the
    // highlight covers the whole line.
    val tooltip = tooltipBuilder.buildWithLinks(
      entries.map { it.allocation },
      filePath,
      entries.map { it.offset },
    )
    addTooltipHighlighter(document, mergedRange, tooltip, entries.joinToString("; ") { it.allocation.message })
  }

  private fun applySingleHighlight(
    entry: HighlightEntry,
    lineNumber: Int,
    editor: Editor,
    document: Document,
    filePath: String,
    isInvalidated: Boolean,
    tooltipBuilder: GoEscapeAnalysisTooltipBuilder,
  ) {
    // If one entry fails, the exception is logged and the other entries on the line are still
    // highlighted.
    try {
      val event = GoEscapeAnalysisEventFactory.fromAllocation(entry.allocation)

      addEditorHighlighter(editor, entry.range, event.presentation, entry.allocation.detail, listOf(event.type), isInvalidated)

      val tooltip = tooltipBuilder.buildWithLinks(
        listOf(entry.allocation),
        filePath,
        listOf(entry.offset),
      )
      addTooltipHighlighter(document, entry.range, tooltip, entry.allocation.message)
    }
    catch (e: Exception) {
      LOG.warn("Failed to create highlight at line $lineNumber, column ${entry.allocation.column}", e)
    }
  }

  private fun addEditorHighlighter(
    editor: Editor,
    range: TextRange,
    presentation: GoEscapeAnalysisEventPresentation,
    detail: String,
    categories: List<GoEscapeAnalysisEventType>,
    isInvalidated: Boolean,
  ) {
    val originalColor = presentation.highlightBg
    val bgColor = if (isInvalidated) GoEscapeAnalysisEventPresentation.Other.highlightBg else originalColor
    // The text attributes are null because the custom renderer does all the painting. The 5999
    // layer matches the tooltip highlighter.
    val highlighter = editor.markupModel.addRangeHighlighter(
      range.startOffset,
      range.endOffset,
      5999,
      null,
      HighlighterTargetArea.EXACT_RANGE,
    )
    highlighter.customRenderer = GoEscapeAnalysisHighlighterRenderer(bgColor)
    highlighter.putUserData(ESCAPE_HIGHLIGHT_KEY, true)
    highlighter.putUserData(ESCAPE_DETAIL_KEY, detail)
    highlighter.putUserData(ESCAPE_CATEGORIES_KEY, categories)
    // The original and hover colors are stored so the renderer can be recolored later without
    // looking up the event again.
    highlighter.putUserData(ESCAPE_ORIGINAL_COLOR_KEY, originalColor)
    highlighter.putUserData(ESCAPE_HOVER_COLOR_KEY, presentation.highlightHoverBg)
  }

  // The tooltip lives in the document markup model so it shows up on hover and in the error stripe.
  private fun addTooltipHighlighter(document: Document, range: TextRange, tooltip: String, description: String?) {
    // Passing true creates the document markup model if it does not exist yet.
    val markupModel = DocumentMarkupModel.forDocument(document, project, true)
    val tooltipInfo = HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION)
      .range(range)
      .escapedToolTip(tooltip)
      .description(description)
      .createUnconditionally()
    val highlighter = markupModel.addRangeHighlighter(
      range.startOffset,
      range.endOffset,
      5999,
      null,
      HighlighterTargetArea.EXACT_RANGE,
    )
    // The highlighter gets the tag so that clearHighlightsFromFile removes it. Linking the info
    // back to its highlighter lets the tooltip resolve its range.
    highlighter.setErrorStripeTooltip(tooltipInfo)
    highlighter.putUserData(ESCAPE_HIGHLIGHT_KEY, true)
    tooltipInfo.setHighlighter(highlighter as RangeHighlighterEx)
  }

  /**
   * Both markup models must be cleared, because each range added one highlighter to the editor
   * model and one to the document model.
   */
  fun clearHighlightsFromFile(editor: Editor) {
    removeHighlightersByKey(editor.markupModel)
    val docMarkupModel = DocumentMarkupModel.forDocument(editor.document, project, true)
    removeHighlightersByKey(docMarkupModel)
  }

  /**
   * Gutter icons are matched by icon type, not by the highlight tag, and only the document markup
   * model is searched.
   */
  fun clearGutterIconsFromFile(editor: Editor) {
    val markupModel = DocumentMarkupModel.forDocument(editor.document, project, true)
    markupModel.allHighlighters
      .filter { it.gutterIconRenderer?.icon is GoEscapeAnalysisGutterIcon }
      .forEach { markupModel.removeHighlighter(it) }
  }

  /**
   * The range is trimmed to the line's non-whitespace text. For "  x := f()  " starting at offset
   * 50, the first non-whitespace index is 2 and the last is 9, which gives the range [52,60).
   */
  private fun computeMergedLineRange(lineNumber: Int, document: Document): TextRange? {
    val lineStartOffset = document.getLineStartOffset(lineNumber - 1)
    val lineText = document.charsSequence.subSequence(lineStartOffset, document.getLineEndOffset(lineNumber - 1))
    val firstNonWsIndex = lineText.indexOfFirst { !it.isWhitespace() }
    if (firstNonWsIndex < 0) return null
    val lastNonWsIndex = lineText.indexOfLast { !it.isWhitespace() }
    return TextRange(lineStartOffset + firstNonWsIndex, lineStartOffset + lastNonWsIndex + 1)
  }

  private fun removeHighlightersByKey(markupModel: MarkupModel) {
    markupModel.allHighlighters
      .filter { it.getUserData(ESCAPE_HIGHLIGHT_KEY) == true }
      .forEach { markupModel.removeHighlighter(it) }
  }
}

internal val LOG = Logger.getInstance(GoEscapeAnalysisHighlighter::class.java)

private const val HIGHLIGHT_LAYER = 5999
