// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane(Component view) {
    super(view);
  }

  public JBScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
    super(view, verticalPolicy, horizontalPolicy);
  }
}
