// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A message card inside a panel, optionally closable. */
public class InlineBanner extends JPanel {
  private final JButton closeButton = new JButton("×");
  private Runnable closeAction;

  public InlineBanner(String message, EditorNotificationPanel.Status status) {
    super(new BorderLayout());
    add(new JLabel(message), BorderLayout.CENTER);
    closeButton.setVisible(false);
    closeButton.addActionListener(e -> {
      if (closeAction != null) closeAction.run();
    });
    add(closeButton, BorderLayout.EAST);
  }

  public InlineBanner showCloseButton(boolean visible) {
    closeButton.setVisible(visible);
    return this;
  }

  public InlineBanner setCloseAction(Runnable action) {
    closeAction = action;
    return this;
  }
}
