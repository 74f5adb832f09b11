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

  public static final com.intellij.ui.SimpleTextAttributes DEFAULT_ATTRIBUTES = com.intellij.ui.SimpleTextAttributes.GRAYED_ATTRIBUTES;

  /** Text shown below the main text; the stand-in appends it to the last line. */
  public StatusText appendSecondaryText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return appendText(text);
  }

  private boolean showAboveCenter = true;

  public boolean isShowAboveCenter() {
    return showAboveCenter;
  }

  public StatusText setShowAboveCenter(boolean showAboveCenter) {
    this.showAboveCenter = showAboveCenter;
    return this;
  }

  /** Appends [text] to the current line. */
  public StatusText appendText(String text) {
    return setText(getText() == null ? text : getText() + text);
  }

  /** Starts a new line with [text]; the stand-in paints no links, so [listener] is kept for no click. */
  public StatusText appendLine(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return setText(getText() == null || getText().isEmpty() ? text : getText() + "\n" + text);
  }

  public StatusText appendLine(String text) {
    return appendLine(text, null, null);
  }

  public StatusText appendLine(javax.swing.Icon icon, String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return appendLine(text, attributes, listener);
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
