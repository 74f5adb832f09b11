/*
 * Tells registered presentations which visual line the mouse is on in an editor. Each editor gets
 * one EditorState, stored in its user data under STATE_KEY, which is also that editor's mouse
 * motion listener. register creates and attaches the state on first use, then adds the
 * presentation. When the mouse reaches a new visual line, each live registration gets that line
 * and its range marker's end offset, or null once the marker is invalid.
 */
package com.intellij.kubernetes.inlays

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.util.Key
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil

internal object EditorLineHoverTracker {
  private val STATE_KEY = Key.create<EditorState>("K8sLineHoverTrackerState")

  @RequiresEdt
  fun register(editor: Editor, presentation: LineHoverAwarePresentation) {
    // Reusing the stored state means a second register on the same editor joins the existing set
    // rather than attaching another listener.
    val state = editor.getUserData(STATE_KEY) ?: run {
      EditorState().also {
        editor.putUserData(STATE_KEY, it)
        editor.addEditorMouseMotionListener(it)
      }
    }
    state.add(presentation)
  }

  private class EditorState : EditorMouseMotionListener {
    // Weak set so registrations go away once their presentations are garbage collected
    private val registrations: MutableSet<LineHoverAwarePresentation> = ContainerUtil.createWeakSet()
    /**
     * Starts at -1, which no real line matches, so the first mouse move always notifies.
     */
    private var lastVisualLine: Int = -1

    fun add(presentation: LineHoverAwarePresentation) {
      registrations.add(presentation)
    }

    override fun mouseMoved(e: EditorMouseEvent) {
      val visualPos = e.visualPosition
      val currentLine = visualPos.line

      // Only react when the mouse moves to a different visual line
      if (currentLine == lastVisualLine) return
      lastVisualLine = currentLine

      for (registration in registrations) {
        val rangeMarker: RangeMarker = registration.rangeMarker
        val logicalEnd = if (rangeMarker.isValid) rangeMarker.endOffset else null
        registration.applyUpdate(currentLine, logicalEnd)
      }
    }
  }
}
