// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;

import java.awt.Graphics;

public interface CustomHighlighterRenderer {
  void paint(Editor editor, RangeHighlighter highlighter, Graphics g);
}
