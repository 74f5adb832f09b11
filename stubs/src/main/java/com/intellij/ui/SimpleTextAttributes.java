// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  /**
   * Plain grey in this stub; the platform's also uses the smaller font style.
   */
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, new Color(0x2E55A3));
  public static final SimpleTextAttributes DEFAULT_ATTRIBUTES = REGULAR_ATTRIBUTES;

  private final int style;
  private final Color fgColor;

  public static final int STYLE_ITALIC = Font.ITALIC;

  /**
   * Drops bgColor and waveColor in this stub; the platform's attributes keep both.
   */
  public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
    this(style, fgColor);
  }

  public SimpleTextAttributes(int style, Color fgColor) {
    this.style = style;
    this.fgColor = fgColor;
  }

  public int getStyle() {
    return style;
  }

  public Color getFgColor() {
    return fgColor;
  }
}
