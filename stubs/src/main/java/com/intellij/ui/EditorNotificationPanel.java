// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JPanel;

/** A banner above an editor. */
public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }
}
