// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Type-to-find in a table: typed characters form a query (Backspace shortens it, Escape clears it);
 * the first row with a cell containing it is selected, or in filtering mode only such rows are shown.
 */
public final class TableSpeedSearch {
  private final JTable table;
  private final StringBuilder query = new StringBuilder();
  private boolean filtering;

  private TableSpeedSearch(JTable table) {
    this.table = table;
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE) query.setLength(0);
        else if (c == '\b') { if (query.length() > 0) query.setLength(query.length() - 1); }
        else if (!Character.isISOControl(c)) query.append(c);
        else return;
        update();
      }
    });
  }

  public static TableSpeedSearch installOn(JTable table) {
    return new TableSpeedSearch(table);
  }

  public void setFilteringMode(boolean filtering) {
    this.filtering = filtering;
    update();
  }

  private boolean matches(TableModel model, int row) {
    String q = query.toString().toLowerCase();
    for (int column = 0; column < model.getColumnCount(); column++) {
      Object value = model.getValueAt(row, column);
      if (value != null && value.toString().toLowerCase().contains(q)) return true;
    }
    return false;
  }

  private void update() {
    if (filtering) {
      TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
      if (query.length() > 0) {
        sorter.setRowFilter(new RowFilter<>() {
          @Override
          public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            return matches(entry.getModel(), entry.getIdentifier());
          }
        });
      }
      table.setRowSorter(query.length() > 0 ? sorter : null);
    }
    else if (query.length() > 0) {
      for (int row = 0; row < table.getModel().getRowCount(); row++) {
        if (matches(table.getModel(), row)) {
          int viewRow = table.convertRowIndexToView(row);
          table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
          return;
        }
      }
    }
  }
}
