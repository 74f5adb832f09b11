// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

/** What a capture group of a {@link PatternHyperlinkFormat} holds. */
public enum PatternHyperlinkPart {
  HYPERLINK, PATH, LINE, COLUMN
}
