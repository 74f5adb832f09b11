// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** A title followed by a horizontal line. */
public class TitledSeparator extends JPanel {
  private final JLabel label;

  public TitledSeparator(String text) {
    super(new BorderLayout(6, 0));
    label = new JLabel(text);
    add(label, BorderLayout.WEST);
    add(new JSeparator(), BorderLayout.CENTER);
  }

  public String getText() {
    return label.getText();
  }
}
