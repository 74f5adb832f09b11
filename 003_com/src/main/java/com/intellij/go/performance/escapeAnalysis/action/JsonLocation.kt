/*
 * Pairs a uri string with a range; both take defaults when omitted.
 */
package com.intellij.go.performance.escapeAnalysis.action

internal data class JsonLocation(
  val uri: String = "",
  val range: JsonRange = JsonRange(),
)
