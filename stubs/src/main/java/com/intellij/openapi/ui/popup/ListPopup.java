// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class ListPopup extends JBPopup {
  public ListPopup(JComponent content) {
    super(content);
  }
}
