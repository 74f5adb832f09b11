// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.util.TextRange;

/** A highlighted range of a file with its tooltip. */
public class HighlightInfo {
  public final HighlightInfoType type;
  public final TextRange range;
  private final String toolTip;
  private final String description;
  private RangeHighlighterEx highlighter;

  private HighlightInfo(HighlightInfoType type, TextRange range, String toolTip, String description) {
    this.type = type;
    this.range = range;
    this.toolTip = toolTip;
    this.description = description;
  }

  public static Builder newHighlightInfo(HighlightInfoType type) {
    return new Builder(type);
  }

  public String getToolTip() { return toolTip; }
  public String getDescription() { return description; }
  public RangeHighlighterEx getHighlighter() { return highlighter; }
  public void setHighlighter(RangeHighlighterEx highlighter) { this.highlighter = highlighter; }

  public static final class Builder {
    private final HighlightInfoType type;
    private TextRange range;
    private String toolTip;
    private String description;

    private Builder(HighlightInfoType type) {
      this.type = type;
    }

    public Builder range(TextRange range) {
      this.range = range;
      return this;
    }

    /** A tooltip that is HTML already. */
    public Builder escapedToolTip(String toolTip) {
      this.toolTip = toolTip;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public HighlightInfo createUnconditionally() {
      if (range == null) throw new IllegalStateException("range must be set");
      return new HighlightInfo(type, range, toolTip, description);
    }
  }
}
