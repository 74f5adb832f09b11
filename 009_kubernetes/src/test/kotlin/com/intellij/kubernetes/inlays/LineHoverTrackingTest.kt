/*
 * Checks that LineHoverAwarePresentation shows its on-line presentation while the mouse is on the
 * line of its range marker, and its other presentation elsewhere. Mouse moves are sent on the EDT
 * straight to the listeners that the presentations add to a minimal editor.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.ide.host.HostProject
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LineHoverTrackingTest {
  @TempDir
  lateinit var dir: Path

  /**
   * A presentation with fixed text that counts its mouseExited calls.
   */
  private class Shown(override val text: String) : InlayPresentation {
    var exits = 0
    override fun mouseExited() { exits++ }
  }

  @Test
  fun `an inlay shows its on-line presentation while the mouse is on its line and leaves it on another`() {
    val project = HostProject(dir)
    val listeners = mutableListOf<EditorMouseMotionListener>()
    val editor = object : UserDataHolderBase(), Editor {
      private val document = DocumentImpl("a: 1\nb: 2\nc: 3\n")
      override fun getDocument(): Document = document
      override fun getProject(): Project = project
      override fun getComponent() = JPanel()
      override fun addEditorMouseMotionListener(listener: EditorMouseMotionListener) { listeners += listener }
    }
    val onLine = Shown("on")
    val presentation = LineHoverAwarePresentation(editor, RangeMarker(editor.document, 5, 9), onLine, Shown("off"))
    val presentation2 = LineHoverAwarePresentation(editor, RangeMarker(editor.document, 10, 14), Shown("on2"), Shown("off2"))
    // Builds a mouse-moved event at the start of the given logical line and passes it to every
    // registered listener on the EDT.
    fun moveTo(line: Int) = SwingUtilities.invokeAndWait {
      val event = MouseEvent(editor.component, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false)
      listeners.forEach { it.mouseMoved(EditorMouseEvent(editor, event, EditorMouseEventArea.EDITING_AREA, true, LogicalPosition(line, 0))) }
    }

    moveTo(1) // registration runs on the EDT first
    // Both presentations share a single listener on the editor.
    assertEquals(1, listeners.size)
    assertEquals("on" to "off2", presentation.text to presentation2.text)
    moveTo(2)
    assertEquals("off" to "on2", presentation.text to presentation2.text)
    assertEquals(1, onLine.exits)
  }
}
