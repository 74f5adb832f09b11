/*
 * One diagnostic record; every field has a default, so it can be built with no arguments.
 */
package com.intellij.go.performance.escapeAnalysis.action

internal data class JsonDiagnostic(
  val range: JsonRange = JsonRange(),
  val severity: Int = 0,
  val code: String = "",
  val source: String = "",
  val message: String = "",
  val relatedInformation: List<JsonRelatedInfo>? = null,
)
