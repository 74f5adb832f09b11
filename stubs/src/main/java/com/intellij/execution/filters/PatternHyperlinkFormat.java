// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import java.util.List;
import java.util.regex.Pattern;

/** A pattern of file links: its capture groups, in order, hold the given parts. */
public class PatternHyperlinkFormat {
  private final Pattern pattern;
  private final boolean zeroBasedLineNumbering;
  private final boolean zeroBasedColumnNumbering;
  private final List<PatternHyperlinkPart> linkParts;

  public PatternHyperlinkFormat(Pattern pattern, boolean zeroBasedLineNumbering, boolean zeroBasedColumnNumbering,
                                PatternHyperlinkPart... linkParts) {
    this.pattern = pattern;
    this.zeroBasedLineNumbering = zeroBasedLineNumbering;
    this.zeroBasedColumnNumbering = zeroBasedColumnNumbering;
    this.linkParts = List.of(linkParts);
  }

  public Pattern getPattern() {
    return pattern;
  }

  public boolean isZeroBasedLineNumbering() {
    return zeroBasedLineNumbering;
  }

  public boolean isZeroBasedColumnNumbering() {
    return zeroBasedColumnNumbering;
  }

  public List<PatternHyperlinkPart> getLinkParts() {
    return linkParts;
  }
}
