// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
  private Color backgroundColor;

  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color color) { backgroundColor = color; }
}
