/*
 * Counts mutual-assignability checks in app-wide atomic counters that callers bump through the
 * three counting methods. Response counts are not stored here; each read takes them live from
 * JSEvaluationStatisticsCollector. Cache uses are counted apart from requests.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.resolve.JSEvaluationStatisticsCollector
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts of the type evaluator's requests to the TypeScript service, shown by the trace action; the
 * type commands count their responses into [JSEvaluationStatisticsCollector].
 */
@Service(Service.Level.APP)
class TypeScriptCompilerServiceStatisticsCollector(val cs: CoroutineScope) {
  private val myMutuallyAssignableCacheUsed = AtomicLong()
  private val myMutuallyAssignableNonNull = AtomicLong()
  private val myMutuallyAssignableNull = AtomicLong()

  val responsesReceived: Long get() = service<JSEvaluationStatisticsCollector>().received.get().toLong()
  val responsesGotFromCache: Long get() = service<JSEvaluationStatisticsCollector>().fromCache.get().toLong()
  val mutuallyAssignableCacheUsages: Long get() = myMutuallyAssignableCacheUsed.get()
  /**
   * Requests are the null-result and non-null-result counts added together, e.g. 3 plus 2 gives 5.
   * The two counters are read one after the other, so the sum is not one atomic snapshot.
   */
  val mutuallyAssignableRequests: Long get() = myMutuallyAssignableNonNull.get() + myMutuallyAssignableNull.get()

  fun mutuallyAssignableCacheUsed() { myMutuallyAssignableCacheUsed.incrementAndGet() }
  fun mutuallyAssignableInvokedWithNonNullResult() { myMutuallyAssignableNonNull.incrementAndGet() }
  fun mutuallyAssignableInvokedWithNullResult() { myMutuallyAssignableNull.incrementAndGet() }
}
