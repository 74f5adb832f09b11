/*
 * Holds one highlight: its text range, the allocation it belongs to, and an offset.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.openapi.util.TextRange

internal data class HighlightEntry(
    val range: TextRange,
    val allocation: GoEscapeAnalysisState.Allocation,
    val offset: Int,
)
