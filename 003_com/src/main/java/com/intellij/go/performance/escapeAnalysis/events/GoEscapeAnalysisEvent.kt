/*
 * Holds one escape-analysis finding: its type, message, detail, optional flow chain, code and PSI
 * target. Label, category, severity, presentation and explanation all come from the type.
 */
package com.intellij.go.performance.escapeAnalysis.events

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.psi.PsiElement

class GoEscapeAnalysisEvent(
  val type: GoEscapeAnalysisEventType,
  val message: String,
  val detail: String,
  val flowChain: List<GoEscapeAnalysisState.FlowStep> = emptyList(),
  val code: String? = null,
  val target: PsiElement? = null,
) {
  val shortLabel: String get() = type.shortLabel
  val categoryName: String get() = type.categoryName
  val severity: GoEscapeAnalysisEventSeverity get() = type.severity
  val presentation: GoEscapeAnalysisEventPresentation get() = type.presentation

  /**
   * Hands the message to the type so the explanation can depend on its text; may be null.
   */
  fun heuristicExplanation(): String? = type.explanation(message)
}
