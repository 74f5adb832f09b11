// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.popup.list;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import javax.swing.JPanel;

/** A panel that paints a rounded selection background behind its children. */
public class SelectablePanel extends JPanel {
  private Color selectionColor;
  private int selectionArc;
  private Insets selectionInsets = new Insets(0, 0, 0, 0);

  public Color getSelectionColor() {
    return selectionColor;
  }

  public void setSelectionColor(Color color) {
    selectionColor = color;
  }

  public int getSelectionArc() {
    return selectionArc;
  }

  public void setSelectionArc(int arc) {
    selectionArc = arc;
  }

  public Insets getSelectionInsets() {
    return selectionInsets;
  }

  public void setSelectionInsets(Insets insets) {
    selectionInsets = insets;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (selectionColor == null) return;
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(selectionColor);
      Insets i = selectionInsets;
      g2.fillRoundRect(i.left, i.top, getWidth() - i.left - i.right, getHeight() - i.top - i.bottom, selectionArc, selectionArc);
    }
    finally {
      g2.dispose();
    }
  }
}
