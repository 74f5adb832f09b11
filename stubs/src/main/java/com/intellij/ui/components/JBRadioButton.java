// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
  public JBRadioButton(String text) {
    super(text);
  }

  public JBRadioButton(String text, boolean selected) {
    super(text, selected);
  }
}
