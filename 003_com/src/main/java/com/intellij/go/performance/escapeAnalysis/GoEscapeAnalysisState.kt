package com.intellij.go.performance.escapeAnalysis

/**
 * State for escape analysis allocation information.
 */
data class GoEscapeAnalysisState(
  val allocations: Map<Int, Map<Int, List<Allocation>>>,
  val documentModStampWhenCreated: Long,
  val documentContentLength: Int = 0,
  val documentContentHash: Int = 0,
  val invalidated: Boolean = false,
) {
  /**
   * One reported allocation at a compiler location. End line and end column are null when only a
   * start position is known. An empty flow chain means no escape steps were reported.
   */
  data class Allocation(
    val line: Int,
    val column: Int,
    val message: String,
    val detail: String,
    val endLine: Int? = null,
    val endColumn: Int? = null,
    val flowChain: List<FlowStep> = emptyList(),
    val code: String? = null,
  )

  /**
   * One step of an escape flow chain.
   * Steps without a location keep the default file path, line and column.
   */
  data class FlowStep(
    val displayText: String,
    val filePath: String? = null,
    val line: Int = 0,
    val column: Int = 0,
    val isAbsolutePath: Boolean = false,
  )
}
