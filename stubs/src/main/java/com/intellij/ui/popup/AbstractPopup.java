// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopup;

import javax.swing.JComponent;

/** A popup of the platform's own kind (hover popups, lookups …). */
public class AbstractPopup extends JBPopup {
  public AbstractPopup(JComponent content) {
    super(content);
  }
}
