// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.util.Processor;

public interface MarkupModelEx extends MarkupModel {
  /** Feeds the highlighters touching [start, end] to {@code processor} until it returns false; false then. */
  boolean processRangeHighlightersOverlappingWith(int start, int end, Processor<? super RangeHighlighter> processor);
}
