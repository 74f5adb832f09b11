/*
 * Disposes the editor highlighters behind the given highlights one by one, skipping entries with
 * no highlighter or whose highlighter is no longer valid.
 */
package com.intellij.go.fix.inspection

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.openapi.project.Project

internal fun hideHighlights(project: Project, highlights: List<HighlightInfo>) {
  for (highlight in highlights) {
    val highlighter = highlight.highlighter ?: continue
    if (highlighter.isValid) {
      UpdateHighlightersUtil.disposeWithFileLevelIgnoreErrorsInEDT(highlighter, project, highlight)
    }
  }
}
