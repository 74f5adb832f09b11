// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

/** A line and column in a document (0-based). */
public class LogicalPosition {
  public final int line;
  public final int column;

  public LogicalPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int getLine() { return line; }
  public int getColumn() { return column; }
}
