// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.project.Project;

/** Updates the highlighters of a document's markup. */
public final class UpdateHighlightersUtil {
  private UpdateHighlightersUtil() {
  }

  /** Removes [highlighter] of [info] from its markup. */
  public static void disposeWithFileLevelIgnoreErrorsInEDT(RangeHighlighterEx highlighter, Project project, HighlightInfo info) {
    highlighter.dispose();
    info.setHighlighter(null);
  }
}
