// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui.table;

import java.awt.Component;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Renders a cell with the icon its value gives, next to the value's text. */
public abstract class IconTableCellRenderer<T> extends DefaultTableCellRenderer {
  protected abstract Icon getIcon(T value, JTable table, int row);

  protected boolean isCenterAlignment() {
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    super.getTableCellRendererComponent(table, value, selected, focus, row, column);
    setIcon(value == null ? null : getIcon((T)value, table, row));
    setHorizontalAlignment(isCenterAlignment() ? SwingConstants.CENTER : SwingConstants.LEADING);
    return this;
  }
}
