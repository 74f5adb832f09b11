// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

/** A line and column as shown on screen (0-based). */
public class VisualPosition {
  public final int line;
  public final int column;

  public VisualPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }
}
