// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

import java.awt.Cursor;

public interface EditorEx extends Editor {
  /** Shows {@code cursor} over the text while {@code requestor} asks for it; null drops the request. */
  void setCustomCursor(Object requestor, Cursor cursor);
}
