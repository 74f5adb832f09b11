// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** The text a component paints while it shows nothing else, e.g. an empty list. */
public class StatusText {
  private final JLabel label = new JLabel();
  private final JComponent owner;

  public StatusText(JComponent owner) {
    this.owner = owner;
  }

  public StatusText() {
    this(null);
  }

  protected boolean isStatusVisible() {
    return true;
  }

  public String getText() {
    return label.getText();
  }

  public StatusText setText(String text) {
    label.setText(text);
    if (owner != null) owner.repaint();
    return this;
  }

  public StatusText clear() {
    return setText("");
  }

  public Dimension getPreferredSize() {
    return label.getPreferredSize();
  }

  /** Where the text is painted in its owner. */
  protected Rectangle getTextComponentBound() {
    Dimension size = getPreferredSize();
    int width = owner == null ? size.width : owner.getWidth();
    int height = owner == null ? size.height : owner.getHeight();
    return new Rectangle((width - size.width) / 2, (height - size.height) / 2, size.width, size.height);
  }

  /** The text's components, for tools that walk the component tree. */
  public Iterable<Component> getWrappedFragmentsIterable() {
    return List.of(label);
  }

  public void paint(Component owner, Graphics g) {
    if (!isStatusVisible() || getText() == null || getText().isEmpty()) return;
    Rectangle bounds = getTextComponentBound();
    label.setBounds(bounds);
    Graphics child = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
    try {
      label.paint(child);
    }
    finally {
      child.dispose();
    }
  }
}
