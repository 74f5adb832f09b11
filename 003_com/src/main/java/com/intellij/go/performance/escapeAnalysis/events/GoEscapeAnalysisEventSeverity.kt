/*
 * Names the event groups: allocation, leaked parameter, inlining and other.
 */
package com.intellij.go.performance.escapeAnalysis.events

enum class GoEscapeAnalysisEventSeverity {
  Allocation,
  LeakedParam,
  Inlining,
  Other,
}
