package com.intellij.go.performance.escapeAnalysis

import java.nio.file.Path

/**
 * Immutable snapshot of the output lines from a completed escape analysis run,
 * along with the package directory where the analysis was performed.
 *
 * The data is indexed by resolved file path.
 */
class ActiveAnalysisData private constructor(
  val outputLines: List<OutputLine>,
  val packageDir: String,
) {
  /** Output lines indexed by their resolved (normalized) source file path */
  val outputLinesByPath: Map<Path, List<OutputLine>> = indexOutputLinesByPath(outputLines, packageDir)

  /** Set of resolved source file paths that have analysis output. */
  val analyzedFilePaths: Set<Path> get() = outputLinesByPath.keys

  /**
   * EMPTY has no output lines and no package directory, so its path index is empty; of() returns
   * this shared instance instead of building a new empty one.
   */
  companion object {
    val EMPTY: ActiveAnalysisData = ActiveAnalysisData(emptyList(), "")

    /** Returns [EMPTY] if both [outputLines] and [packageDir] are empty, otherwise creates a new instance. */
    fun of(outputLines: List<OutputLine>, packageDir: String): ActiveAnalysisData = 
      if (outputLines.isEmpty() && packageDir.isEmpty()) EMPTY
      else ActiveAnalysisData(outputLines, packageDir)
  }
}
