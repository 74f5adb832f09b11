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

  private final java.util.List<IntentionActionDescriptor> quickFixes = new java.util.ArrayList<>();

  /** The first non-null answer of [predicate] over the registered quick fixes and their ranges; null when none. */
  public <T> T findRegisteredQuickFix(java.util.function.BiFunction<? super IntentionActionDescriptor, ? super TextRange, ? extends T> predicate) {
    for (IntentionActionDescriptor descriptor : quickFixes) {
      T result = predicate.apply(descriptor, range);
      if (result != null) return result;
    }
    return null;
  }

  /** A quick fix registered on a highlight. */
  public static final class IntentionActionDescriptor {
    private final com.intellij.codeInsight.intention.IntentionAction action;

    public IntentionActionDescriptor(com.intellij.codeInsight.intention.IntentionAction action) {
      this.action = action;
    }

    public com.intellij.codeInsight.intention.IntentionAction getAction() { return action; }
  }

  private Object toolId;
  private String externalSourceId;

  /** Whether an inspection reported this highlight; its short name is then the tool id. */
  public boolean isFromInspection() { return toolId != null; }
  public Object getToolId() { return toolId; }
  public void setToolId(Object toolId) { this.toolId = toolId; }
  /** The id of the external annotator that reported this highlight; null for others. */
  public String getExternalSourceId() { return externalSourceId; }
  public void setExternalSourceId(String externalSourceId) { this.externalSourceId = externalSourceId; }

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
