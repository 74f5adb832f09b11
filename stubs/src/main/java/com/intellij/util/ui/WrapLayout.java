// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/** A flow layout whose preferred height counts the rows its items wrap into at the container's width. */
public class WrapLayout extends FlowLayout {
  public WrapLayout(int align, int hgap, int vgap) {
    super(align, hgap, vgap);
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      int maxWidth = target.getWidth() > 0 ? target.getWidth() : Integer.MAX_VALUE;
      Insets insets = target.getInsets();
      int available = maxWidth - insets.left - insets.right - getHgap() * 2;
      int width = 0, height = 0, rowWidth = 0, rowHeight = 0;
      for (int i = 0; i < target.getComponentCount(); i++) {
        java.awt.Component c = target.getComponent(i);
        if (!c.isVisible()) continue;
        Dimension d = c.getPreferredSize();
        if (rowWidth > 0 && rowWidth + getHgap() + d.width > available) {
          width = Math.max(width, rowWidth);
          height += rowHeight + getVgap();
          rowWidth = 0;
          rowHeight = 0;
        }
        rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
        rowHeight = Math.max(rowHeight, d.height);
      }
      width = Math.max(width, rowWidth);
      height += rowHeight;
      return new Dimension(width + insets.left + insets.right + getHgap() * 2, height + insets.top + insets.bottom + getVgap() * 2);
    }
  }
}
