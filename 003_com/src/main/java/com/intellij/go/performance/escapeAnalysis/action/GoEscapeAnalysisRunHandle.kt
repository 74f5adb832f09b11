/*
 * Holds one run's id and observable state, and cancels its coroutine job.
 */
package com.intellij.go.performance.escapeAnalysis.action

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

class GoEscapeAnalysisRunHandle(
  val id: Long,
  val state: StateFlow<GoEscapeAnalysisRunState>,
  private val job: Job,
  private val onCancel: () -> Unit,
) {
  val isCancelled: Boolean get() = job.isCancelled

  fun cancel() {
    // The callback runs before the job itself is cancelled.
    onCancel()
    job.cancel()
  }
}
