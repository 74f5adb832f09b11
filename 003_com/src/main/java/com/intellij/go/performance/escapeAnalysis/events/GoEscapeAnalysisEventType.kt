/*
 * Classifies Go compiler escape-analysis and inlining diagnostics into six kinds. Each kind
 * carries a severity, a filter substring, a default-enabled flag and a presentation. Display
 * labels are read from the performance bundle by joining each kind's bundle prefix with fixed key
 * suffixes. Each kind's explanation picks a hint from substrings of the diagnostic text, or
 * returns null, and extractSubject strips the kind's wording from the message.
 */
package com.intellij.go.performance.escapeAnalysis.events

import com.intellij.go.performance.GoPerformanceBundle

enum class GoEscapeAnalysisEventType(
  private val bundlePrefix: String,
  val severity: GoEscapeAnalysisEventSeverity,
  val filterPattern: String,
  val enabledByDefault: Boolean,
  val presentation: GoEscapeAnalysisEventPresentation,
) {
  EscapesToHeap(
    bundlePrefix = "escapes.to.heap",
    severity = GoEscapeAnalysisEventSeverity.Allocation,
    filterPattern = "escapes to heap",
    enabledByDefault = true,
    presentation = GoEscapeAnalysisEventPresentation.EscapeToHeap,
  ) {
    override fun explanation(message: String): String? {
      val lower = message.lowercase()
      // The too-large-for-stack test runs first, so a message containing both phrases gets that
      // hint; a message with neither phrase gets null.
      return when {
        lower.contains("too large for stack") ->
          GoPerformanceBundle.message("go.escape.analysis.hint.too.large.for.stack")
        message.lowercase().contains("escapes to heap") ->
          GoPerformanceBundle.message("go.escape.analysis.hint.escapes.to.heap")
        else -> null
      }
    }
  },
  MovedToHeap(
    bundlePrefix = "moved.to.heap",
    severity = GoEscapeAnalysisEventSeverity.Allocation,
    filterPattern = "moved to heap",
    enabledByDefault = true,
    presentation = GoEscapeAnalysisEventPresentation.MovedToHeap,
  ) {
    override fun explanation(message: String): String =
      GoPerformanceBundle.message("go.escape.analysis.hint.moved.to.heap")
  },
  LeakedParam(
    bundlePrefix = "leak.param",
    severity = GoEscapeAnalysisEventSeverity.LeakedParam,
    filterPattern = "leak",
    enabledByDefault = true,
    presentation = GoEscapeAnalysisEventPresentation.LeakParam,
  ) {
    override fun explanation(message: String): String {
      val lower = message.lowercase()
      // Lowercasing makes the "to result" test case-insensitive; every other leak message gets the
      // general leak hint.
      return if (lower.contains("to result")) {
        GoPerformanceBundle.message("go.escape.analysis.hint.leak.param.to.result")
      }
      else {
        GoPerformanceBundle.message("go.escape.analysis.hint.leak.param")
      }
    }
  },
  CanInline(
    bundlePrefix = "can.inline",
    severity = GoEscapeAnalysisEventSeverity.Inlining,
    filterPattern = "can inline",
    enabledByDefault = false,
    presentation = GoEscapeAnalysisEventPresentation.CanInline,
  ) {
    override fun explanation(message: String): String =
      GoPerformanceBundle.message("go.escape.analysis.hint.can.inline")
  },
  InliningCall(
    bundlePrefix = "inlining.call",
    severity = GoEscapeAnalysisEventSeverity.Inlining,
    filterPattern = "inlining call to",
    enabledByDefault = false,
    presentation = GoEscapeAnalysisEventPresentation.InliningCall,
  ) {
    override fun explanation(message: String): String =
      GoPerformanceBundle.message("go.escape.analysis.hint.inlining.call")
  },
  Other(
    bundlePrefix = "other",
    severity = GoEscapeAnalysisEventSeverity.Other,
    filterPattern = "other",
    enabledByDefault = false,
    presentation = GoEscapeAnalysisEventPresentation.Other,
  ) {
    // Only messages saying a value does not escape get a hint; any other message of this kind
    // yields null.
    override fun explanation(message: String): String? =
      if (message.lowercase().contains("does not escape")) {
        GoPerformanceBundle.message("go.escape.analysis.hint.does.not.escape")
      }
      else {
        null
      }
  };

  /**
   * Each key is built from bundlePrefix; for example, LeakedParam reads
   * go.escape.analysis.event.leak.param.short.label.
   */
  val shortLabel: String get() =
    GoPerformanceBundle.message("go.escape.analysis.event.$bundlePrefix.short.label")

  val categoryName: String get() =
    GoPerformanceBundle.message("go.escape.analysis.event.$bundlePrefix.category")

  val categoryShortLabel: String get() =
    GoPerformanceBundle.message("go.escape.analysis.event.$bundlePrefix.category.short")

  /**
   * Every constant overrides this; null means the message has no hint.
   */
  abstract fun explanation(message: String): String?

  // Falls back to the whole message when nothing is left after stripping the event wording.
  fun extractSubject(message: String): String {
    // The when over this is exhaustive, so a new constant needs its own branch here. Delimiters
    // are matched case-sensitively, and when one is absent, substringBefore and substringAfter
    // return the whole message.
    val cleaned = when (this) {
      // The subject comes before the wording for this kind and after it for the others, e.g. "buf
      // escapes to heap" yields "buf", while "moved to heap: buf" yields "buf" on the next line.
      EscapesToHeap -> message.substringBefore(" escapes to heap").trim()
      MovedToHeap -> message.substringAfter("moved to heap:").trim()
      CanInline -> message.substringAfter("can inline").trim()
      LeakedParam -> message.substringAfter("leaking param:").trim()
      InliningCall -> message.substringAfter("inlining call to").trim()
      Other -> message
    }
    return cleaned.ifEmpty { message }
  }
}
