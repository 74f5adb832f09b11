package com.intellij.kubernetes.inlays

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.util.NlsSafe
import java.awt.event.MouseEvent

/**
 * Manages a tooltip session that is anchored to the mouse position.
 * The tooltip is positioned, shown, and hidden manually to avoid
 * conflicts with the platform's automatic lifecycle management.
 *
 * Ensures the tooltip is hidden immediately when a hint is clicked,
 * and supports re-showing after a hover exit.
 */
internal class MovingTooltipSession(@param:NlsSafe tooltip: String) {

  /** HelpTooltip that follows the mouse movement. */
  private class InlayHelpTooltip : HelpTooltip() {
    init {
      // Creates myMouseListener, which the methods below drive directly instead of relying on
      // component events.
      createMouseListeners()
    }

    /**
     * Shows the tooltip.
     * [entered] should be `true` on mouse enter and `false` when the mouse
     * moves within the hint to ensure repositioning.
     */
    fun showTooltip(event: MouseEvent, entered: Boolean) {
      if (entered) {
        myMouseListener.mouseEntered(event)
      } else {
        myMouseListener.mouseMoved(event)
      }
    }

    /** Cancels pending tooltip display without hiding. */
    fun cancelPendingShow(event: MouseEvent) {
      myMouseListener.mouseExited(event)
    }

    /** Hides the tooltip popup. */
    fun hideTooltip() {
      hidePopup(true)
    }
  }

  private val helpTooltip = InlayHelpTooltip().setPlainTextTitle(tooltip) as InlayHelpTooltip
  private var suppressUntilHoverExit = false
  private var inside = false
  private var lastEvent: MouseEvent? = null

  /**
   * Hides the tooltip because the hint was clicked
   * and suppresses further tooltips until the mouse leaves the hint.
   */
  fun onMouseClicked() {
    // Cancels a show that may still be pending from the last hover, then hides any visible popup.
    lastEvent?.let { helpTooltip.cancelPendingShow(it) }
    helpTooltip.hideTooltip()
    suppressUntilHoverExit = true
  }

  /**
   * Shows or repositions the tooltip during mouse hover.
   * Respects suppression after a click until the next hover exit.
   */
  fun onHover(event: MouseEvent) {
    lastEvent = event
    // After a click, hover events still update lastEvent but show nothing until onHoverFinished
    // clears the flag.
    if (suppressUntilHoverExit) return

    // The first hover after an exit counts as an enter; a stale popup is hidden before the new
    // show starts.
    val entered = !inside
    if (entered) {
      helpTooltip.hideTooltip()
    }
    helpTooltip.showTooltip(event, entered)
    inside = true
  }

  /**
   * Hides the tooltip when the mouse leaves the hint
   * and resets all internal state.
   */
  fun onHoverFinished() {
    // Uses the last hover event to cancel a pending show; with no recorded hover, only the hide
    // runs.
    lastEvent?.let { helpTooltip.cancelPendingShow(it) }
    helpTooltip.hideTooltip()
    suppressUntilHoverExit = false
    inside = false
    lastEvent = null
  }
}
