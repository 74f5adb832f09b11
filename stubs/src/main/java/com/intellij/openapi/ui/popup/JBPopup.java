// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** A popup showing one component. */
public class JBPopup implements Disposable {
  private final JPopupMenu menu = new JPopupMenu();

  public JBPopup(JComponent content) {
    menu.add(content);
  }

  public void show(RelativePoint point) {
    menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
  }

  public void showUnderneathOf(Component component) {
    menu.show(component, 0, component.getHeight());
  }

  public void cancel() {
    menu.setVisible(false);
  }

  @Override
  public void dispose() {
    cancel();
  }
}
