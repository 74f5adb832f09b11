/*
 * Start and end positions of a span, both defaulting to the zero position.
 */
package com.intellij.go.performance.escapeAnalysis.action

internal data class JsonRange(
  val start: JsonPosition = JsonPosition(),
  val end: JsonPosition = JsonPosition(),
)
