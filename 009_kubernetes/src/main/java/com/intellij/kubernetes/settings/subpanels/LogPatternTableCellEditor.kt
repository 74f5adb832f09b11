/*
 * Edits a table color cell: opening the editor records the starting color and shows the chooser
 * popup, and each pick is written straight into the table and remembered as the editor's value.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.ui.ColorChooserService
import java.awt.Color
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.table.TableCellEditor

/**
 * Edits a color cell through the color chooser popup; the returned editor component is only an invisible placeholder.
 */
class LogPatternTableCellEditor : AbstractCellEditor(), TableCellEditor {

  private var originalColor: Color? = null
  private var selectedColor: Color? = null
  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    // A null or non-Color value starts the chooser at black.
    originalColor = value as? Color ?: Color.BLACK
    selectedColor = null
    ColorChooserService.getInstance()
      .showPopup(null,
                 originalColor,
                 { color, _ ->
                   if (color != null) {
                     selectedColor = color
                     table.setValueAt(color, row, column)
                   }
                 },
                 null
      )
    return JLabel("").apply {
      isVisible = false
    }
  }

  /**
   * With no pick, this falls back to the starting color, so dismissing the popup keeps the old
   * value.
   */
  override fun getCellEditorValue() = selectedColor ?: originalColor ?: Color.BLACK
}
