package com.intellij.go.performance.profiler.test

/** Checks of the profile rate fields. */
object PprofUtil {
  /** True for empty text or a positive decimal integer that fits an Int, e.g. "10" but not "0", "-1" or "1.5". */
  fun isPositiveIntOrEmpty(text: String?): Boolean {
    if (text.isNullOrEmpty()) return true
    if (!text.all { it in '0'..'9' }) return false
    val value = text.toIntOrNull() ?: return false
    return value > 0
  }
}
