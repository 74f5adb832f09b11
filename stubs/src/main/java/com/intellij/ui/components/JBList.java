// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Vector;
import javax.swing.JList;
import javax.swing.ListModel;

/** A list that paints its empty text while it has no items. */
public class JBList<E> extends JList<E> {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() {
      return getModel().getSize() == 0;
    }
  };

  public JBList(Collection<? extends E> items) {
    super(new Vector<>(items));
  }

  public JBList(ListModel<E> model) {
    super(model);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public boolean isEmpty() {
    return getModel().getSize() == 0;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    emptyText.paint(this, g);
  }
}
