// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.Color;

/** A colour with a light and a dark variant; the stand-in host always paints the light one. */
public class JBColor extends Color {
  private final Color dark;

  public JBColor(int rgb, int darkRgb) {
    super(rgb);
    this.dark = new Color(darkRgb);
  }

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    this.dark = dark;
  }

  /** The theme colour named {@code name}; the stand-in theme defines none, so {@code defaultColor}. */
  public static JBColor namedColor(String name, Color defaultColor) {
    return defaultColor instanceof JBColor jb ? jb : new JBColor(defaultColor, defaultColor);
  }

  public static JBColor namedColor(String name, int defaultRgb) {
    return new JBColor(defaultRgb, defaultRgb);
  }

  public static Color border() {
    return new JBColor(0xEBECF0, 0x393B40);
  }

  public static Color foreground() {
    return new JBColor(0x000000, 0xBBBBBB);
  }
}
