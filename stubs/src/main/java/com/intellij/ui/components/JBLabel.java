// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
    super();
  }

  public JBLabel(String text) {
    super(text);
  }
}
