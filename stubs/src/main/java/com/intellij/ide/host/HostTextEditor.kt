// Stand-in for the host IDE's text editor: a file's document in a read-only text area, with a caret, markup and mouse.
package com.intellij.ide.host

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTextArea

/** The editor the host opens on a file that has a document; the text area shows the text as it was when opened. */
class HostTextEditor(private val owner: Project, private val file: VirtualFile, private val text: Document) :
  UserDataHolderBase(), TextEditor {
  private val area = JTextArea(text.text).apply { isEditable = false }
  private var caret = 0

  private val editor = object : UserDataHolderBase(), Editor {
    private val markup = DocumentMarkupModel.MarkupModelImpl(text)
    private val caretModel = object : CaretModel {
      // kept as given: a command's PSI edits may reach the document only after it moved the caret
      override fun moveToOffset(offset: Int) {
        caret = offset.coerceAtLeast(0)
      }

      override fun getOffset(): Int = caret.coerceIn(0, text.textLength)
    }

    override fun getDocument(): Document = text
    override fun getProject(): Project = owner
    override fun getComponent(): JComponent = area
    override fun getMarkupModel() = markup
    override fun getCaretModel(): CaretModel = caretModel

    override fun getSelectionModel(): SelectionModel = object : SelectionModel {
      // No selection is ever reported and both ends sit at the caret, whereas the platform editor
      // tracks the user's selection.
      override fun hasSelection(): Boolean = false
      override fun getSelectionStart(): Int = caretModel.offset
      override fun getSelectionEnd(): Int = caretModel.offset
    }

    override fun getScrollingModel(): ScrollingModel = ScrollingModel { area.caretPosition = caret.coerceAtMost(area.document.length) }

    override fun getLineHeight(): Int = area.getFontMetrics(area.font).height

    override fun xyToLogicalPosition(p: Point): LogicalPosition {
      val offset = area.viewToModel2D(p)
      val line = area.getLineOfOffset(offset)
      return LogicalPosition(line, offset - area.getLineStartOffset(line))
    }

    override fun visualPositionToXY(pos: VisualPosition): Point {
      // Visual lines are taken as the text area's lines, with none of the folding or soft wraps
      // the platform editor accounts for.
      val offset = (area.getLineStartOffset(pos.line.coerceAtMost(area.lineCount - 1)) + pos.column).coerceAtMost(area.document.length)
      return area.modelToView2D(offset).bounds.location
    }

    // Mouse entry is never forwarded, though the platform editor reports it to the listener.
    override fun addEditorMouseListener(listener: EditorMouseListener) = area.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = listener.mouseClicked(event(e))
      override fun mousePressed(e: MouseEvent) = listener.mousePressed(event(e))
      override fun mouseReleased(e: MouseEvent) = listener.mouseReleased(event(e))
      override fun mouseExited(e: MouseEvent) = listener.mouseExited(event(e))
    })

    override fun addEditorMouseMotionListener(listener: EditorMouseMotionListener) = area.addMouseMotionListener(object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) = listener.mouseMoved(event(e))
    })

    private fun event(e: MouseEvent) = EditorMouseEvent(this, e, EditorMouseEventArea.EDITING_AREA, true, xyToLogicalPosition(e.point))
  }

  override fun getEditor(): Editor = editor
  override fun getComponent(): JComponent = area
  override fun getFile(): VirtualFile = file
}
