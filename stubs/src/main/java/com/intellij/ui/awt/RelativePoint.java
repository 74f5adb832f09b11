// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** A point in the coordinates of a component. */
public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(MouseEvent event) {
    this(event.getComponent(), event.getPoint());
  }

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return point;
  }
}
