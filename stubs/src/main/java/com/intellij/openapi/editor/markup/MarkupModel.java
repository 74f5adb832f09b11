// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;

public interface MarkupModel {
  Document getDocument();

  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                       HighlighterTargetArea targetArea);

  void removeHighlighter(RangeHighlighter highlighter);

  RangeHighlighter[] getAllHighlighters();
}
