/*
 * Turns escape-analysis output into events by choosing an event type. A non-null code alone
 * decides the type; only without a code is the message text searched. fromAllocation passes an
 * allocation's fields through and leaves the target null.
 */
package com.intellij.go.performance.escapeAnalysis.events

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.psi.PsiElement

object GoEscapeAnalysisEventFactory {
  fun classify(
    code: String?,
    message: String,
    detail: String = message,
    flowChain: List<GoEscapeAnalysisState.FlowStep> = emptyList(),
    target: PsiElement? = null,
  ): GoEscapeAnalysisEvent {
    // A code wins even when unrecognised: code "foo" yields Other without the message being
    // checked.
    val type = if (code != null) {
      classifyByCode(code)
    }
    else {
      classifyByMessage(message)
    }
    return GoEscapeAnalysisEvent(
      type = type,
      message = message,
      detail = detail,
      flowChain = flowChain,
      code = code,
      target = target,
    )
  }

  fun fromAllocation(allocation: GoEscapeAnalysisState.Allocation): GoEscapeAnalysisEvent =
    classify(
      code = allocation.code,
      message = allocation.message,
      detail = allocation.detail,
      flowChain = allocation.flowChain,
    )

  fun classifyByCode(code: String): GoEscapeAnalysisEventType =
    when {
      code == "escape" || code == "escapes" -> GoEscapeAnalysisEventType.EscapesToHeap
      code == "leak" -> GoEscapeAnalysisEventType.LeakedParam
      // Code matching is case-sensitive: "canInlineX" maps to CanInline, but "Escape" falls
      // through to Other.
      code.startsWith("canInline") -> GoEscapeAnalysisEventType.CanInline
      else -> GoEscapeAnalysisEventType.Other
    }

  fun classifyByMessage(message: String): GoEscapeAnalysisEventType {
    val msg = message.lowercase()
    return when {
      // Checks run in order on the lowercased text, so a message holding both "escapes to heap"
      // and "leaking param" becomes EscapesToHeap.
      msg.contains("escapes to heap") || msg.contains("too large for stack") -> GoEscapeAnalysisEventType.EscapesToHeap
      msg.contains("moved to heap") -> GoEscapeAnalysisEventType.MovedToHeap
      msg.contains("leaking param") -> GoEscapeAnalysisEventType.LeakedParam
      msg.contains("inlining call") -> GoEscapeAnalysisEventType.InliningCall
      msg.contains("can inline") -> GoEscapeAnalysisEventType.CanInline
      else -> GoEscapeAnalysisEventType.Other
    }
  }
}
