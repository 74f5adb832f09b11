package com.intellij.go.performance.structOptimization.ui

/**
 * Which struct layouts the detail view shows: before, after, or both.
 */
enum class DisplayMode { BOTH, BEFORE_ONLY, AFTER_ONLY }

/**
 * Excluded wins over resolved — a resolved+excluded combination renders as "no change is planned".
 */
fun displayModeFor(isResolved: Boolean, isExcluded: Boolean): DisplayMode = when {
  // Checked before the excluded branch, so resolved and excluded together falls through to
  // BEFORE_ONLY.
  isResolved && !isExcluded -> DisplayMode.AFTER_ONLY
  isExcluded -> DisplayMode.BEFORE_ONLY
  else -> DisplayMode.BOTH
}
