// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** Puts a title that folds and unfolds the content component into {@code panel}. */
public class HideableDecorator {
  private final JPanel panel;
  private final JToggleButton title;
  private JComponent content;

  public HideableDecorator(JPanel panel, String displayName, boolean adjustWindow) {
    this.panel = panel;
    this.title = new JToggleButton(displayName, true);
    title.addActionListener(e -> setOn(title.isSelected()));
    panel.add(title, BorderLayout.NORTH);
  }

  public void setContentComponent(JComponent content) {
    if (this.content != null) panel.remove(this.content);
    this.content = content;
    if (content != null) {
      panel.add(content, BorderLayout.CENTER);
      content.setVisible(title.isSelected());
    }
  }

  public void setOn(boolean on) {
    title.setSelected(on);
    if (content != null) content.setVisible(on);
    panel.revalidate();
  }

  public boolean isExpanded() {
    return title.isSelected();
  }
}
