// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Font;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** A table cell renderer that builds its cell from appended text fragments. */
public abstract class ColoredTableCellRenderer extends JLabel implements TableCellRenderer {
  private final StringBuilder text = new StringBuilder();

  protected abstract void customizeCellRenderer(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column);

  /** Takes the table's colours for the cell's selection and focus. */
  protected void acquireState(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    if (table == null) return;
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    text.append(fragment);
    setText(text.toString());
    if (attributes.getFgColor() != null) setForeground(attributes.getFgColor());
    setFont(getFont().deriveFont(attributes.getStyle() & (Font.BOLD | Font.ITALIC)));
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    text.setLength(0);
    setText("");
    acquireState(table, isSelected, hasFocus, row, column);
    customizeCellRenderer(table, value, isSelected, hasFocus, row, column);
    return this;
  }
}
