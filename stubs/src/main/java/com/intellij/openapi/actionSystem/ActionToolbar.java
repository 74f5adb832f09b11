// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;
import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  /** The data context of the toolbar holding [component]: the data its component and parents offer. */
  static DataContext getDataContextFor(java.awt.Component component) {
    return com.intellij.ide.DataManager.getInstance().getDataContext(component);
  }

  void setTargetComponent(JComponent component);

  JComponent getTargetComponent();

  void setMinimumButtonSize(Dimension size);
}
