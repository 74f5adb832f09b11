// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

/** The highlighting daemon's results. The stand-in host runs no highlighting daemon, so documents carry no highlights. */
public final class DaemonCodeAnalyzerEx {
  private DaemonCodeAnalyzerEx() {
  }

  /** Shows [processor] the daemon's highlights of [document] in the range; there are none here. */
  public static boolean processHighlights(Document document, Project project, HighlightSeverity minSeverity,
                                          int startOffset, int endOffset, Processor<? super HighlightInfo> processor) {
    return true;
  }
}
