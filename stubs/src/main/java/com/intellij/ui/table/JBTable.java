// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable(TableModel model) {
    super(model);
  }

  public int getSelectionMode() {
    return getSelectionModel().getSelectionMode();
  }
}
