// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  /** Every component of {@code type} in the tree under {@code parent}, {@code parent} included, depth first. */
  public static <T> List<T> findComponentsOfType(Component parent, Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    collect(parent, type, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect(Component component, Class<? extends T> type, List<T> result) {
    if (component == null) return;
    if (type.isInstance(component)) result.add((T)component);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) collect(child, type, result);
    }
  }
}
