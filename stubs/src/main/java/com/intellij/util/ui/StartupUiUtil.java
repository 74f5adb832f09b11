// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class StartupUiUtil {
  private StartupUiUtil() {
  }

  /** Whether the current look and feel is dark: its panel background is darker than mid-grey. */
  public static boolean isDarkTheme() {
    Color background = UIManager.getColor("Panel.background");
    if (background == null) return false;
    double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
    return luminance < 128;
  }
}
