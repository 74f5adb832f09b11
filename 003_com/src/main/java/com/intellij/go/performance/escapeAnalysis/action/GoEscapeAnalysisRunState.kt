/*
 * Models an escape analysis run as loading, completed with output lines, or failed with a message.
 */
package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.go.performance.escapeAnalysis.OutputLine

/**
 * Because the interface is sealed, a when over these three states needs no else branch.
 */
sealed interface GoEscapeAnalysisRunState {
  data class Loading(
    val packageDirName: String,
    val packageDirPath: String,
    val isRerun: Boolean,
  ) : GoEscapeAnalysisRunState

  data class Completed(
    val fileName: String,
    val lines: List<OutputLine>,
    val pkgDir: String,
  ) : GoEscapeAnalysisRunState

  data class Failed(val message: String) : GoEscapeAnalysisRunState
}
