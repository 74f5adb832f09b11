// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;

/** The level an inspection's problems are shown at. */
public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR);
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING);
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING);
  public static final HighlightDisplayLevel INFORMATION = new HighlightDisplayLevel(HighlightSeverity.INFORMATION);

  private final HighlightSeverity severity;

  private HighlightDisplayLevel(HighlightSeverity severity) {
    this.severity = severity;
  }

  /** The level named [name] ("ERROR", "WARNING", "WEAK WARNING", "INFORMATION"); null for another name. */
  public static HighlightDisplayLevel find(String name) {
    for (HighlightDisplayLevel level : new HighlightDisplayLevel[]{ERROR, WARNING, WEAK_WARNING, INFORMATION}) {
      if (level.severity.getName().equals(name)) return level;
    }
    return null;
  }

  public HighlightSeverity getSeverity() {
    return severity;
  }
}
