// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
    super();
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }
}
