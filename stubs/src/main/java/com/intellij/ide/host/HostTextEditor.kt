// Stand-in for the host IDE's text editor: a file's document in a read-only text area, with a caret and markup.
package com.intellij.ide.host

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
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
      override fun moveToOffset(offset: Int) {
        caret = offset.coerceIn(0, text.textLength)
      }

      override fun getOffset(): Int = caret
    }

    override fun getDocument(): Document = text
    override fun getProject(): Project = owner
    override fun getComponent(): JComponent = area
    override fun getMarkupModel() = markup
    override fun getCaretModel(): CaretModel = caretModel

    override fun getSelectionModel(): SelectionModel = object : SelectionModel {
      override fun hasSelection(): Boolean = false
      override fun getSelectionStart(): Int = caret
      override fun getSelectionEnd(): Int = caret
    }

    override fun getScrollingModel(): ScrollingModel = ScrollingModel { area.caretPosition = caret.coerceAtMost(area.document.length) }
  }

  override fun getEditor(): Editor = editor
  override fun getComponent(): JComponent = area
  override fun getFile(): VirtualFile = file
}
