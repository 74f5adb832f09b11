// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

import java.awt.event.MouseEvent;

/** A mouse event in an editor, with where it happened. */
public class EditorMouseEvent {
  private final Editor editor;
  private final MouseEvent mouseEvent;
  private final EditorMouseEventArea area;
  private final boolean overText;
  private final LogicalPosition logicalPosition;

  public EditorMouseEvent(Editor editor, MouseEvent mouseEvent, EditorMouseEventArea area, boolean overText,
                          LogicalPosition logicalPosition) {
    this.editor = editor;
    this.mouseEvent = mouseEvent;
    this.area = area;
    this.overText = overText;
    this.logicalPosition = logicalPosition;
  }

  public Editor getEditor() { return editor; }
  public MouseEvent getMouseEvent() { return mouseEvent; }
  public EditorMouseEventArea getArea() { return area; }
  public boolean isOverText() { return overText; }
  public LogicalPosition getLogicalPosition() { return logicalPosition; }

  /** The stand-in editor neither folds nor wraps lines, so the position on screen is the logical one. */
  public com.intellij.openapi.editor.VisualPosition getVisualPosition() {
    return new com.intellij.openapi.editor.VisualPosition(logicalPosition.line, logicalPosition.column);
  }
}
