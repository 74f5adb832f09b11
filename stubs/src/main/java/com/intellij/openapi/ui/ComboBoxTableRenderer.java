// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Renders a cell as the text of its value and edits it with a combo box of the given values. */
public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T[] values;
  private int clickCount = 2;
  private final Editor editor = new Editor();

  public ComboBoxTableRenderer(T[] values) {
    this.values = values;
  }

  public ComboBoxTableRenderer<T> withClickCount(int count) {
    clickCount = count;
    return this;
  }

  protected String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    setText(value == null ? "" : getTextFor((T)value));
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // The platform's editor pops up a list of the values; this stub builds a fresh Swing combo box
    // for each edit, and choosing an item ends editing at once.
    JComboBox<T> combo = new JComboBox<>(new DefaultComboBoxModel<>(values));
    combo.setRenderer((list, item, index, selected, focus) -> new JLabel(item == null ? "" : getTextFor(item)));
    combo.setSelectedItem(value);
    combo.addActionListener(e -> stopCellEditing());
    editor.combo = combo;
    return combo;
  }

  @Override
  public Object getCellEditorValue() {
    return editor.combo == null ? null : editor.combo.getSelectedItem();
  }

  @Override
  public boolean isCellEditable(java.util.EventObject e) {
    return !(e instanceof java.awt.event.MouseEvent mouse) || mouse.getClickCount() >= clickCount;
  }

  @Override
  public boolean shouldSelectCell(java.util.EventObject e) {
    return true;
  }

  @Override
  public boolean stopCellEditing() {
    return editor.stopCellEditing();
  }

  @Override
  public void cancelCellEditing() {
    editor.cancelCellEditing();
  }

  @Override
  public void addCellEditorListener(javax.swing.event.CellEditorListener l) {
    editor.addCellEditorListener(l);
  }

  @Override
  public void removeCellEditorListener(javax.swing.event.CellEditorListener l) {
    editor.removeCellEditorListener(l);
  }

  private final class Editor extends AbstractCellEditor {
    JComboBox<T> combo;

    @Override
    public Object getCellEditorValue() {
      return combo == null ? null : combo.getSelectedItem();
    }
  }
}
