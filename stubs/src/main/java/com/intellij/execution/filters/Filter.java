// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

/** Finds links in a console's lines. */
public interface Filter {
  /** The link found in [line], a line whose end stands at [entireLength] in the console's text; null when none. */
  Result applyFilter(String line, int entireLength);

  /** A link over a range of the console's text. */
  class Result {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return highlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return highlightEndOffset;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return hyperlinkInfo;
    }
  }
}
