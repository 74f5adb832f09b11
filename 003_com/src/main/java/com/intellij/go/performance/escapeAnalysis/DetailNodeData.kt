package com.intellij.go.performance.escapeAnalysis

/**
 * Data class equality covers every field, including the flow chain and code, so details differing
 * only in those stay distinct.
 */
data class DetailNodeData(
  val name: String,
  val line: Int,
  val column: Int,
  val filePath: String,
  val originalText: String,
  val category: String,
  val message: String,
  val flowChain: List<GoEscapeAnalysisState.FlowStep> = emptyList(),
  val code: String? = null,
  /** True when [filePath] is an absolute path rather than a package-relative one. */
  val isAbsolutePath: Boolean = false,
)
