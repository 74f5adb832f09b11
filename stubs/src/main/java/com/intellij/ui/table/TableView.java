// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** A table over a {@link ListTableModel}: its columns' renderers and editors come from their {@link ColumnInfo}. */
public class TableView<Item> extends JBTable {
  private final StatusText emptyText = new StatusText(this);
  private int visibleRowCount = 8;

  public TableView() {
    this(new ListTableModel<>());
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    createDefaultColumnsFromModel();
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public int getVisibleRowCount() {
    return visibleRowCount;
  }

  public void setVisibleRowCount(int count) {
    visibleRowCount = count;
    setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, count * getRowHeight()));
  }

  /** Ends an open cell edit, keeping what was typed. */
  public void stopEditing() {
    TableCellEditor editor = getCellEditor();
    if (editor != null) editor.stopCellEditing();
  }

  @SuppressWarnings("unchecked")
  private ColumnInfo<Item, ?> columnInfo(int column) {
    return getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    TableCellRenderer renderer = columnInfo(column).getRenderer(getListTableModel().getItem(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    TableCellEditor editor = columnInfo(column).getEditor(getListTableModel().getItem(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
