/*
 * Shows each profile history entry as its name on the left and a monospaced timestamp on the
 * right, inside a panel that paints a rounded selection. getListCellRendererComponent returns this
 * same panel for every row. So each call must reset the background, both label texts, both
 * foregrounds and the selection color, or values from the previous row would carry over.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.go.performance.profiler.profiles.GoProfileHistoryEntry
import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.list.SelectablePanel
import com.intellij.util.text.DateFormatUtil
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Font
import java.nio.file.Files
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Rendering a dump list entry: the name on the left and the timestamp on the right, with a rounded selection.
 * Entries whose file no longer exists get a disabled name color.
 */
internal class DumpCellRenderer : SelectablePanel(), ListCellRenderer<GoProfileHistoryEntry> {

  /**
   * Kotlin runs initializers in declaration order, so the layout and padding are set before the
   * labels are created and then added by the second init block.
   */
  init {
    layout = BorderLayout(JBUI.scale(8), 0)
    border = JBUI.Borders.empty(0, 10)
  }

  private val nameLabel = JBLabel()
  private val timestampLabel = JBLabel()

  init {
    add(nameLabel, BorderLayout.CENTER)
    add(timestampLabel, BorderLayout.EAST)

    nameLabel.font = JBUI.Fonts.label()
    // A monospaced font at the default label size gives digits equal widths, so timestamps of the
    // same length line up from row to row.
    timestampLabel.font = JBFont.create(Font(Font.MONOSPACED, Font.PLAIN, JBUI.Fonts.label().size))

    selectionArc = JBUI.CurrentTheme.Popup.Selection.ARC.get()
    selectionInsets = JBUI.insets(0, 4)
  }

  override fun getListCellRendererComponent(
    list: JList<out GoProfileHistoryEntry>,
    value: GoProfileHistoryEntry,
    index: Int,
    isSelected: Boolean,
    cellHasFocus: Boolean,
  ): Component {
    background = list.background

    nameLabel.text = value.name
    timestampLabel.text = DateFormatUtil.formatDateTime(value.timestamp)

    // A null selection color leaves unselected rows without a highlight; the list's selection
    // follows the pointer, so a hover color is used.
    selectionColor = if (isSelected) JBUI.CurrentTheme.Table.Hover.background(true) else null

    // The file system is checked on every render, so a dump deleted on disk turns grey at the next
    // repaint.
    nameLabel.foreground = if (Files.exists(value.path)) list.foreground else JBUI.CurrentTheme.Label.disabledForeground()
    timestampLabel.foreground = JBUI.CurrentTheme.Label.disabledForeground()

    return this
  }
}
