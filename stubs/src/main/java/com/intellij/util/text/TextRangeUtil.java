// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class TextRangeUtil {
  private TextRangeUtil() {
  }

  /** The parts of the range not covered by the excluded ranges, in order. */
  public static Iterable<TextRange> excludeRanges(TextRange original, List<? extends TextRange> excluded) {
    List<TextRange> result = new ArrayList<>();
    int start = original.getStartOffset();
    List<TextRange> sorted = new ArrayList<>(excluded);
    sorted.sort(Comparator.comparingInt(TextRange::getStartOffset));
    for (TextRange range : sorted) {
      if (range.getEndOffset() <= start || range.getStartOffset() >= original.getEndOffset()) continue;
      if (range.getStartOffset() > start) result.add(new TextRange(start, range.getStartOffset()));
      start = Math.max(start, range.getEndOffset());
    }
    if (start < original.getEndOffset()) result.add(new TextRange(start, original.getEndOffset()));
    return result;
  }
}
