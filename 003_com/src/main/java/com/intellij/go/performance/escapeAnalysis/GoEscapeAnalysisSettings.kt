package com.intellij.go.performance.escapeAnalysis

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Per-project service that provides display text for escape analysis event types. */
@Service(Service.Level.PROJECT)
class GoEscapeAnalysisSettings(private val project: Project) {
  /**
   * Returns a display string for [message], classified by rule-based
   * matching of known compiler message patterns.
   * Returns null for diagnostics with no recognized pattern unless [code] is given.
   */
  fun getDisplayText(message: String, code: String? = null): String? {
    // Classification uses the code when present, falling back to matching the message text.
    val eventType = GoEscapeAnalysisEventFactory.classify(code, message).type
    // An Other result with a code still returns its category name, so coded diagnostics always get
    // display text.
    if (eventType == GoEscapeAnalysisEventType.Other && code == null) return null
    return eventType.categoryName
  }

  /** Notifies that display settings have changed, triggering a UI update. */
  fun notifyChanged() {
    // Listeners run synchronously on the calling thread before this returns.
    project.messageBus.syncPublisher(SETTINGS_CHANGED_TOPIC).settingsChanged()
  }
}
