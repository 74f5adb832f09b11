// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/** A tree cell made of text fragments appended by {@link #customizeCellRenderer}; shown as one label. */
public abstract class ColoredTreeCellRenderer extends JLabel implements TreeCellRenderer {
  private final StringBuilder fragments = new StringBuilder();

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                             int row, boolean hasFocus);

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
    clear();
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    setText(fragments.toString());
    return this;
  }

  public void clear() {
    fragments.setLength(0);
    setIcon(null);
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    fragments.append(fragment);
  }

}
