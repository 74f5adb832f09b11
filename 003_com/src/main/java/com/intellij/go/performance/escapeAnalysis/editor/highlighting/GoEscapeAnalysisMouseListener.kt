/*
 * Adds click, hover, cursor and usage-logging behaviour to escape-analysis highlighters in an
 * editor. installMouseListeners registers one listener per editor, guarded by a user-data flag. A
 * click on a highlighter that carries a detail string hands that string to GoEscapeAnalysisService
 * for navigation. Hovering swaps the highlighter renderer's colour for the one under
 * ESCAPE_HOVER_COLOR_KEY and saves the old colour under ESCAPE_PRE_HOVER_COLOR_KEY; the editor's
 * HOVERED_HIGHLIGHTER_KEY records the current target, so the next change can restore the colour. A
 * tooltip-shown event is logged only after the tooltip delay and only if the same highlighter or
 * gutter line is still hovered; moving away first cancels the pending request.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.util.Alarm
import java.awt.Cursor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.Color

/**
 * The alarms are tied to parentDisposable, so their pending log requests are dropped when it is
 * disposed. hoveredGutterLine holds -1 while no gutter line is hovered.
 */
private class GoEscapeAnalysisMouseListener(parentDisposable: Disposable) : EditorMouseListener, EditorMouseMotionListener {

  private val tooltipAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, parentDisposable)
  private val gutterTooltipAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, parentDisposable)
  private var hoveredGutterLine: Int = -1

  override fun mouseClicked(event: EditorMouseEvent) {
    val editor = event.editor
    val project = editor.project ?: return

    if (!event.isOverText) return // Click is in gutter or on padding

    // This converts the mouse pixel into a document offset through the logical position.
    val offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(event.mouseEvent.point))
    val highlighter = findHighlighterAtOffset(editor, offset)
    if (highlighter == null) {
      return
    }

    // Only highlighters that carry a detail string trigger navigation, and the string is passed on
    // unchanged.
    val escapeDetail = highlighter.getUserData(ESCAPE_DETAIL_KEY)
    if (escapeDetail == null) {
      return
    }

    GoEscapeAnalysisUsageCollector.triggerNavigationToTree(project, GoEscapeAnalysisUsageCollector.NavigationSource.FROM_CODE)
    project.service<GoEscapeAnalysisService>().navigateToLine(escapeDetail)
  }

  override fun mouseExited(event: EditorMouseEvent) {
    val editor = event.editor
    // Leaving the editor clears any text or gutter hover and drops pending tooltip logs.
    updateHoverState(editor, null)
    updateCursor(editor, null)
    resetGutterHover()
  }

  override fun mouseMoved(event: EditorMouseEvent) {
    val editor = event.editor

    // In the gutter, any text hover is cleared before gutter hover is tracked, so the two never
    // count at the same time.
    if (event.area == EditorMouseEventArea.LINE_MARKERS_AREA) {
      updateHoverState(editor, null)
      updateCursor(editor, null)
      handleGutterHover(editor, event)
      return
    }

    resetGutterHover()

    val offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(event.mouseEvent.point))
    // Off-text points such as the space past a line's end map to null, so they do not pick the
    // nearest highlighter.
    val hoveredHighlighter = if (event.isOverText) findHighlighterAtOffset(editor, offset) else null

    updateHoverState(editor, hoveredHighlighter)
    updateCursor(editor, hoveredHighlighter)
  }

  /**
   * Hover is compared by identity, so repeated moves inside one highlighter return early without
   * repainting or rescheduling the log.
   */
  private fun updateHoverState(editor: Editor, hoveredHighlighter: RangeHighlighter?) {
    val prevHovered = editor.getUserData(HOVERED_HIGHLIGHTER_KEY)
    if (prevHovered === hoveredHighlighter) {
      return
    }

    // Restore color of the previously hovered highlighter
    if (prevHovered != null && prevHovered.isValid) {
      // isValid skips highlighters that were removed while hovered. The saved colour is cleared
      // after it is restored, so it cannot be applied a second time.
      val preHover = prevHovered.getUserData(ESCAPE_PRE_HOVER_COLOR_KEY)
      if (preHover != null) {
        val renderer = prevHovered.customRenderer as? GoEscapeAnalysisHighlighterRenderer
        renderer?.backgroundColor = preHover
        prevHovered.putUserData(ESCAPE_PRE_HOVER_COLOR_KEY, null)
      }
    }

    // Apply color of the newly hovered highlighter
    if (hoveredHighlighter != null) {
      val renderer = hoveredHighlighter.customRenderer as? GoEscapeAnalysisHighlighterRenderer
      if (renderer != null) {
        // The current colour is saved even when no hover colour is set, so the restore path always
        // has a value to return to.
        hoveredHighlighter.putUserData(ESCAPE_PRE_HOVER_COLOR_KEY, renderer.backgroundColor)
        val hoverColor = hoveredHighlighter.getUserData(ESCAPE_HOVER_COLOR_KEY)
        if (hoverColor != null) {
          renderer.backgroundColor = hoverColor
        }
      }
    }

    editor.putUserData(HOVERED_HIGHLIGHTER_KEY, hoveredHighlighter)
    // Repainting makes the renderer's new backgroundColor show immediately.
    editor.contentComponent.repaint()

    scheduleTooltipShownLog(editor, hoveredHighlighter)
  }

  private fun scheduleTooltipShownLog(editor: Editor, hoveredHighlighter: RangeHighlighter?) {
    // Any earlier pending log is cancelled first, so only the latest hover can be logged.
    tooltipAlarm.cancelAllRequests()
    if (hoveredHighlighter == null) return

    val project = editor.project ?: return
    val categories = highlightCategoriesAt(editor, hoveredHighlighter)
    // When the delay ends, the log fires only if this highlighter is still the editor's hovered
    // one and still valid.
    tooltipAlarm.addRequest({
                              if (editor.getUserData(HOVERED_HIGHLIGHTER_KEY) === hoveredHighlighter && hoveredHighlighter.isValid) {
                                GoEscapeAnalysisUsageCollector.triggerHighlightTooltipShown(project, categories)
                              }
                            }, EditorSettingsExternalizable.getInstance().getTooltipsDelay())
  }

  /**
   * This collects the categories of every escape highlighter overlapping the hovered range. The
   * LinkedHashSet drops duplicates and keeps first-seen order, and returning true keeps the scan
   * going.
   */
  private fun highlightCategoriesAt(editor: Editor, highlighter: RangeHighlighter): List<GoEscapeAnalysisEventType> {
    val markup = editor.markupModel as? MarkupModelEx ?: return emptyList()
    val categories = LinkedHashSet<GoEscapeAnalysisEventType>()
    val startOffset = highlighter.startOffset
    val endOffset = highlighter.endOffset
    markup.processRangeHighlightersOverlappingWith(startOffset, endOffset) { h ->
      if (h.getUserData(ESCAPE_HIGHLIGHT_KEY) == true) {
        val types = h.getUserData(ESCAPE_CATEGORIES_KEY)
        if (types != null) {
          categories.addAll(types)
        }
      }
      true
    }
    return categories.toList()
  }

  private fun handleGutterHover(editor: Editor, event: EditorMouseEvent) {
    val line = event.logicalPosition.line
    // Moving within the same gutter line neither reschedules nor re-logs.
    if (line == hoveredGutterLine) {
      return
    }
    // The line is recorded before the project and category checks, so a line without categories is
    // not looked up again until the pointer leaves it.
    hoveredGutterLine = line
    gutterTooltipAlarm.cancelAllRequests()

    val project = editor.project ?: return
    val categories = gutterCategoriesAtLine(editor, project, line)
    if (categories.isEmpty()) {
      return
    }

    gutterTooltipAlarm.addRequest({
                                    if (hoveredGutterLine == line) {
                                      GoEscapeAnalysisUsageCollector.triggerGutterTooltipShown(project, categories)
                                    }
                                  }, EditorSettingsExternalizable.getInstance().getTooltipsDelay())
  }

  private fun resetGutterHover() {
    if (hoveredGutterLine == -1) {
      return
    }
    // Resetting to -1 lets a return to the same line schedule a new log.
    hoveredGutterLine = -1
    gutterTooltipAlarm.cancelAllRequests()
  }

  private fun gutterCategoriesAtLine(editor: Editor, project: Project, line: Int): List<GoEscapeAnalysisEventType> {
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return emptyList()
    val filePath = file.path ?: return emptyList()
    val lineNumber = line + 1
    val allocationsForFile = project.service<GoEscapeAnalysisService>().getAllocationsForFile(filePath)
    val columns = allocationsForFile[lineNumber] ?: return emptyList()
    // The allocations in all column entries of that line are converted to event types without
    // duplicates.
    return columns.values.flatten().map { allocation -> GoEscapeAnalysisEventFactory.fromAllocation(allocation).type }.distinct()
  }

  private fun updateCursor(editor: Editor, hoveredHighlighter: RangeHighlighter?) {
    val editorEx = editor as? EditorEx ?: return
    // The cursor is registered under this listener as owner, and passing null removes the hand
    // cursor again.
    editorEx.setCustomCursor(this,
                             if (hoveredHighlighter != null) Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) else null)
  }
}

/**
 * This key marks the highlighters that lookups in this file treat as escape-analysis highlights.
 */
val ESCAPE_HIGHLIGHT_KEY: Key<Boolean> = Key.create("GO_ESCAPE_ANALYSIS_HIGHLIGHT")

val ESCAPE_DETAIL_KEY: Key<String> = Key.create("GO_ESCAPE_ANALYSIS_DETAIL")

val ESCAPE_CATEGORIES_KEY: Key<List<GoEscapeAnalysisEventType>> = Key.create("GO_ESCAPE_ANALYSIS_CATEGORIES")

val ESCAPE_ORIGINAL_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_ORIGINAL_COLOR")

val ESCAPE_HOVER_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_HOVER_COLOR")

/**
 * The renderer's colour from before the hover is held here only while its highlighter is hovered.
 */
internal val ESCAPE_PRE_HOVER_COLOR_KEY: Key<Color> = Key.create("GO_ESCAPE_ANALYSIS_PRE_HOVER_COLOR")

/**
 * This key is stored on the editor and names the currently hovered escape highlighter, or null.
 */
internal val HOVERED_HIGHLIGHTER_KEY: Key<RangeHighlighter> = Key.create("GO_ESCAPE_ANALYSIS_HOVERED")

private val CLICK_LISTENER_KEY: Key<Boolean> = Key.create("GO_ESCAPE_ANALYSIS_CLICK_LISTENER")

/**
 * The function is idempotent per editor. The listener's disposable is disposed with the editor,
 * which also cancels its pending alarms.
 */
fun installMouseListeners(editor: Editor) {
    if (editor.getUserData(CLICK_LISTENER_KEY) == true) return
    editor.putUserData(CLICK_LISTENER_KEY, true)

    val listenerDisposable = Disposer.newDisposable("GoEscapeAnalysisMouseListener")
    EditorUtil.disposeWithEditor(editor, listenerDisposable)
    // One listener instance handles both clicks and mouse motion
    GoEscapeAnalysisMouseListener(listenerDisposable).let {
        editor.addEditorMouseListener(it)
        editor.addEditorMouseMotionListener(it)
    }
}

/**
 * This returns the first reported escape highlighter whose closed range startOffset..endOffset
 * contains offset. Returning false stops the scan at that match.
 */
fun findHighlighterAtOffset(editor: Editor, offset: Int): RangeHighlighter? {
    val markupModel = editor.markupModel as? MarkupModelEx ?: return null
    var found: RangeHighlighter? = null

    markupModel.processRangeHighlightersOverlappingWith(offset, offset + 1) { h ->
        if (h.getUserData(ESCAPE_HIGHLIGHT_KEY) == true && offset in h.startOffset..h.endOffset) {
            found = h
            false
        }
        else {
            true
        }
    }

    return found
}
