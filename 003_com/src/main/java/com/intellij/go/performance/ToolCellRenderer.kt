/*
 * Renders PerformanceTool entries in a list, one reused panel per call, showing the name and icon
 * with a rounded popup-style selection.
 */
package com.intellij.go.performance

import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.list.SelectablePanel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

internal class ToolCellRenderer : SelectablePanel(), ListCellRenderer<PerformanceTool> {
  private val label = JBLabel()

  init {
    layout = BorderLayout()
    border = JBUI.Borders.empty(0, 10)
    add(label, BorderLayout.CENTER)
    label.iconTextGap = JBUI.scale(8)
    // The theme arc and the 4-pixel side insets draw the highlight as a rounded shape inset from
    // the row edges.
    selectionArc = JBUI.CurrentTheme.Popup.Selection.ARC.get()
    selectionInsets = JBUI.insets(0, 4)
  }

  override fun getListCellRendererComponent(
    list: JList<out PerformanceTool>,
    value: PerformanceTool,
    index: Int,
    isSelected: Boolean,
    cellHasFocus: Boolean
  ): Component {
    // The same instance serves every row, so colours and text are reset on each call to drop
    // values left by the previous row.
    background = list.background
    label.text = value.name
    label.icon = value.icon
    label.foreground = list.foreground
    // A null selection colour on unselected rows clears any highlight that an earlier selected row
    // left on this shared panel.
    selectionColor = if (isSelected) JBUI.CurrentTheme.Table.Selection.background(true) else null
    return this
  }
}
