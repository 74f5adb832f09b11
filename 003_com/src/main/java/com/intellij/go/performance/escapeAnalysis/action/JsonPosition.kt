/*
 * A line and character offset, each defaulting to zero.
 */
package com.intellij.go.performance.escapeAnalysis.action

internal data class JsonPosition(
  val line: Int = 0,
  val character: Int = 0,
)
