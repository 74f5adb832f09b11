/*
 * Holds one line of output text with an optional source position and range end, a flow chain, code
 * and an error flag.
 */
package com.intellij.go.performance.escapeAnalysis

data class OutputLine(
  val text: String,
  val filePath: String?,
  val line: Int?,
  val column: Int?,
  val flowChain: List<GoEscapeAnalysisState.FlowStep> = emptyList(),
  val code: String? = null,
  val isAbsolutePath: Boolean = false,
  val endLine: Int? = null,
  val endColumn: Int? = null,
  val isError: Boolean = false,
)
