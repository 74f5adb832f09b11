// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JButton;

/** A button of a toolbar decorator. */
public class AnActionButton {
  private final JButton button;

  public AnActionButton(JButton button) {
    this.button = button;
  }

  public JButton getComponent() {
    return button;
  }
}
