// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Document getDocument();

  Project getProject();

  JComponent getComponent();

  default JComponent getContentComponent() {
    return getComponent();
  }

  /**
   * Always false here, whereas the platform's editor reports true once it has been released.
   */
  default boolean isDisposed() {
    return false;
  }

  default boolean isViewer() {
    return false;
  }

  // The stand-in host has no text view: an editor without one refuses the calls below.

  default com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    throw new UnsupportedOperationException("this editor has no markup model");
  }

  default CaretModel getCaretModel() {
    throw new UnsupportedOperationException("this editor has no caret");
  }

  default ScrollingModel getScrollingModel() {
    throw new UnsupportedOperationException("this editor does not scroll");
  }

  default SelectionModel getSelectionModel() {
    throw new UnsupportedOperationException("this editor has no selection");
  }

  /**
   * Null here, whereas the platform's editors return their gutter component.
   */
  default EditorGutter getGutter() {
    return null;
  }

  default int getLineHeight() {
    throw new UnsupportedOperationException("this editor has no text view");
  }

  default LogicalPosition xyToLogicalPosition(java.awt.Point p) {
    throw new UnsupportedOperationException("this editor has no text view");
  }

  /**
   * Columns count characters here, whereas the platform counts a tab as several columns.
   */
  default int logicalPositionToOffset(LogicalPosition pos) {
    Document document = getDocument();
    return Math.min(document.getLineStartOffset(pos.line) + pos.column, document.getLineEndOffset(pos.line));
  }

  /**
   * This ignores folding and soft wraps, which the platform's visual positions take into account.
   */
  default VisualPosition offsetToVisualPosition(int offset) {
    Document document = getDocument();
    int line = document.getLineNumber(offset);
    return new VisualPosition(line, offset - document.getLineStartOffset(line));
  }

  default java.awt.Point visualPositionToXY(VisualPosition pos) {
    throw new UnsupportedOperationException("this editor has no text view");
  }

  default void addEditorMouseListener(com.intellij.openapi.editor.event.EditorMouseListener listener) {
    throw new UnsupportedOperationException("this editor takes no mouse input");
  }

  default void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
    throw new UnsupportedOperationException("this editor takes no mouse input");
  }
}
