package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.openapi.diagnostic.Logger

internal val LOG = Logger.getInstance(GoEscapeAnalysisHighlighter::class.java)

/**
 * Layer for the escape highlighters; a higher layer is painted over lower ones.
 */
private const val HIGHLIGHT_LAYER = 5999
