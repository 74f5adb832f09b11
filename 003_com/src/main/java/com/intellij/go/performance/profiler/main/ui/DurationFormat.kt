package com.intellij.go.performance.profiler.main.ui

import com.intellij.openapi.util.NlsSafe

/**
 * Formats an elapsed time as `H:MM:SS`, e.g. 3_725_000 ms gives "1:02:05"; negative values count
 * as zero.
 */
@NlsSafe
internal fun formatDuration(millis: Long): String {
  val totalSeconds = millis.coerceAtLeast(0) / 1000
  return "%d:%02d:%02d".format(totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
}
