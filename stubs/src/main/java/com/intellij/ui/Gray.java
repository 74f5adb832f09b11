// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Color;

/** Shades of grey by their level. */
public final class Gray {
  public static final Color xD0 = new Color(0xD0, 0xD0, 0xD0);
  public static final Color xE0 = new Color(0xE0, 0xE0, 0xE0);

  private Gray() {
  }
}
