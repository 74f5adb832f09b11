// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;
import java.awt.Rectangle;
import javax.swing.JTable;

/** Table helpers: removing the selected rows, scrolling to them, starting an edit. */
public final class TableUtil {
  private TableUtil() {
  }

  /** Removes the selected rows of a table over a {@link ListTableModel}, from the highest index down. */
  public static void removeSelectedItems(JTable table) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    int[] rows = table.getSelectedRows();
    if (!(table.getModel() instanceof ListTableModel<?> model)) return;
    for (int i = rows.length - 1; i >= 0; i--) model.removeRow(table.convertRowIndexToModel(rows[i]));
    if (model.getRowCount() > 0 && rows.length > 0) {
      int select = Math.min(rows[0], model.getRowCount() - 1);
      table.setRowSelectionInterval(select, select);
    }
  }

  /** Ends an open cell edit, keeping what was typed. */
  public static void stopEditing(JTable table) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
  }

  public static void scrollSelectionToVisible(JTable table) {
    int row = table.getSelectedRow();
    if (row < 0) return;
    Rectangle cell = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(cell);
  }

  public static boolean editCellAt(JTable table, int row, int column) {
    return table.editCellAt(row, column);
  }
}
