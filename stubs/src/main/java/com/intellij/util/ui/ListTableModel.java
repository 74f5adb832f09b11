// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** A table model over a list of items, one {@link ColumnInfo} per column. */
public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] columns;
  private List<Item> items = new ArrayList<>();

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columns) {
    this.columns = columns;
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() {
    return columns;
  }

  private boolean sortable;

  public void setSortable(boolean sortable) {
    this.sortable = sortable;
  }

  public boolean isSortable() {
    return sortable;
  }

  public int indexOf(Item item) {
    return items.indexOf(item);
  }

  /**
   * In this stub the live backing list comes back, so edits through it change the rows but fire no
   * table event. The platform's ListTableModel returns an unmodifiable view.
   */
  public List<Item> getItems() {
    return items;
  }

  public void setItems(List<Item> items) {
    this.items = items;
    fireTableDataChanged();
  }

  public Item getItem(int row) {
    return items.get(row);
  }

  public void addRow(Item item) {
    insertRow(items.size(), item);
  }

  public void addRows(Collection<? extends Item> rows) {
    items.addAll(rows);
    fireTableDataChanged();
  }

  public void insertRow(int row, Item item) {
    items.add(row, item);
    fireTableRowsInserted(row, row);
  }

  public void removeRow(int row) {
    items.remove(row);
    fireTableRowsDeleted(row, row);
  }

  @Override
  public int getRowCount() {
    return items.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columns[column].getColumnClass();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columns[column].valueOf(items.get(row));
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return columns[column].isCellEditable(items.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    if (columns[column] instanceof ImmutableColumnInfo<?, ?> immutable) {
      items.set(row, ((ImmutableColumnInfo<Item, Object>)immutable).withValue(items.get(row), value));
    }
    else {
      ((ColumnInfo<Item, Object>)columns[column]).setValue(items.get(row), value);
    }
    fireTableCellUpdated(row, column);
  }
}
