package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.StatefulPresentation
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import java.awt.Point
import java.awt.event.MouseEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A presentation that reacts to the cursor being on/off a given line.
 * It delegates interactions to either [onLine] or [offLine] based on whether
 * the mouse is on the associated line.
 *
 * Positioning is controlled by attaching the instance to an Inlay at a specific offset.
 * This class holds [rangeMarker] to keep track changes during document edits and to recalculate the line range
 * so it continues to reflect the correct location in the editor (e.g. on re-renders or when switching editors).
 */
internal class LineHoverAwarePresentation(
  private val editor: Editor,
  val rangeMarker: RangeMarker,
  private val onLine: InlayPresentation,
  private val offLine: InlayPresentation,
) : StatefulPresentation<LineHoverAwarePresentation.State>(State(false), StatefulPresentation.StateMark("K8sLineHoverAware")) {

  /**
   * Registration is posted to the EDT through the service scope; with no project or service the
   * presentation is never registered for hover updates.
   */
  init {
    val coroutineScope = editor.project?.getService(KubernetesInlayHintsService::class.java)?.coroutineScope
    coroutineScope?.launch(Dispatchers.EDT) {
      EditorLineHoverTracker.register(editor, this@LineHoverAwarePresentation)
    }
  }

  data class State(val isOnLine: Boolean)

  /** Presentation that must be rendered right now. */
  override fun getPresentation(): InlayPresentation {
    return if (state.isOnLine) onLine else offLine
  }

  /**
   * Typically called by [EditorLineHoverTracker].
   */
  fun applyUpdate(currentLine: Int, endOffset: Int?) {
    // A null end offset always counts as off the line. The offset is mapped to a visual line, so
    // folding and soft wraps affect the match.
    val newIsOnLine = endOffset != null &&
                      currentLine == editor.offsetToVisualPosition(endOffset).line
    // Returning early avoids replacing the state, and the repaint that follows, when nothing
    // changed.
    if (newIsOnLine == state.isOnLine) return // No change

    // The on-line presentation is told the mouse left before it stops being rendered, so it does
    // not keep a hover state.
    if (state.isOnLine && !newIsOnLine) {
      onLine.mouseExited()
    }

    state = State(newIsOnLine)
  }

  /**
   * Only the presentation shown now receives the event.
   */
  override fun mouseMoved(event: MouseEvent, translated: Point) {
    // no need to broadcast placeholder renderer
    getPresentation().mouseMoved(event, translated)
  }

  override fun mouseClicked(event: MouseEvent, translated: Point) {
    getPresentation().mouseClicked(event, translated)
  }

  /**
   * Both are notified because the state may have switched while one of them still held a hover.
   */
  override fun mouseExited() {
    // Always notify both to avoid "stuck hover" leaks
    onLine.mouseExited()
    offLine.mouseExited()
  }

  override fun toString(): String {
    // for snapshot testing
    return currentPresentation.toString()
  }

}
