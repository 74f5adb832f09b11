// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

/** The border of popup windows. */
public final class PopupBorder {
  private PopupBorder() {
  }

  public static final class Factory {
    private Factory() {
    }

    public static Border create(boolean active, boolean windowWithShadow) {
      return BorderFactory.createLineBorder(active ? Color.GRAY : Color.LIGHT_GRAY);
    }
  }
}
