// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import java.awt.Color;

public final class UIUtil {
  /** Client property of components painted by a component but not added to it. */
  public static final String NOT_IN_HIERARCHY_COMPONENTS = "NOT_IN_HIERARCHY_COMPONENTS";

  private UIUtil() {
  }

  public static Color getContextHelpForeground() {
    return new JBColor(0x787878, 0x8C8C8C);
  }
}
