package com.intellij.go.performance.escapeAnalysis

import com.intellij.openapi.util.Key

/**
 * Document user data key for escape analysis state.
 */
object GoEscapeAnalysisStateKey {
  /**
   * The state is stored on the document itself, so it stays attached as long as the document does.
   */
  val KEY: Key<GoEscapeAnalysisState> = Key.create("GoEscapeAnalysis.State")
}
