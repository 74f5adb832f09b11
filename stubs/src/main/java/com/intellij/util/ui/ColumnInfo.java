// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** One column of a {@link ListTableModel}: its name and how it reads and writes an item. */
public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public TableCellEditor getEditor(Item item) {
    return null;
  }

  public String getMaxStringValue() {
    return null;
  }

  public int getAdditionalWidth() {
    return 0;
  }

  public Class<?> getColumnClass() {
    return String.class;
  }
}
