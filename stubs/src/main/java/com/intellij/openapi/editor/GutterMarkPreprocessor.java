// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.codeInsight.daemon.GutterMark;

import java.util.List;

/** Rewrites the gutter marks of one line before they are shown (registered as {@code gutterMarkPreprocessor}). */
public interface GutterMarkPreprocessor {
  List<GutterMark> processMarkers(List<GutterMark> marks);
}
