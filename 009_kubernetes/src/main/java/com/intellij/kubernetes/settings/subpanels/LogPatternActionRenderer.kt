/*
 * Renders a log highlighting pattern's text in that pattern's own foreground color (light and dark
 * theme variants) and bold/italic style, so the settings table previews the highlight. The row's
 * pattern is read from the list model, not from the cell value.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.ListTableModel
import javax.swing.JTable

class LogPatternActionRenderer : ColoredTableCellRenderer() {
  override fun isOpaque() = false

  override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    // Converts the view row to the model row, so a sorted or filtered table still shows the right
    // pattern.
    val modelRow = table.convertRowIndexToModel(row)
    val item: LogHighlightingPattern = (table.model as? ListTableModel<*>)?.getItem(modelRow) as? LogHighlightingPattern ?: return
    val style = (if (item.bold) SimpleTextAttributes.STYLE_BOLD else 0) or (if (item.italic) SimpleTextAttributes.STYLE_ITALIC else 0)
    append(item.pattern, SimpleTextAttributes(null, JBColor(item.fgRgb, item.fgRgbDark), null, style))
  }

  override fun acquireState(table: JTable?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    // Passing false for selection and focus keeps the pattern's own colors visible on the selected
    // row.
    super.acquireState(table, false, false, row, column)
  }
}
