// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;
import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  void setTargetComponent(JComponent component);

  void setMinimumButtonSize(Dimension size);
}
