package com.intellij.go.performance.escapeAnalysis.action

/**
 * Secondary location with a message.
 */
internal data class JsonRelatedInfo(
  val location: JsonLocation = JsonLocation(),
  val message: String = ""
)
