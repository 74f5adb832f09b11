// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  private final com.intellij.util.ui.StatusText emptyText = new com.intellij.util.ui.StatusText(this);

  /** The text shown while the field is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() {
    return emptyText;
  }
}
