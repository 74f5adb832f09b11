package com.intellij.go.performance.escapeAnalysis

import java.util.EventListener

/** Fired on the project message bus when escape analysis display settings change. */
fun interface GoEscapeAnalysisSettingsChangeListener : EventListener {
  /**
   * Called once per notifyChanged(), with no payload; listeners must re-read the settings
   * themselves.
   */
  fun settingsChanged()
}
