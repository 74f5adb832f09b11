package com.intellij.lang.typescript.tsc

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

/** Counts of the type evaluator's requests to the TypeScript service, shown by the trace action. */
@Service(Service.Level.APP)
class TypeScriptCompilerServiceStatisticsCollector(val cs: CoroutineScope) {
  private val myResponsesReceived = AtomicLong()
  private val myResponsesGotFromCache = AtomicLong()
  private val myMutuallyAssignableCacheUsed = AtomicLong()
  private val myMutuallyAssignableNonNull = AtomicLong()
  private val myMutuallyAssignableNull = AtomicLong()

  val responsesReceived: Long get() = myResponsesReceived.get()
  val responsesGotFromCache: Long get() = myResponsesGotFromCache.get()
  val mutuallyAssignableCacheUsages: Long get() = myMutuallyAssignableCacheUsed.get()
  val mutuallyAssignableRequests: Long get() = myMutuallyAssignableNonNull.get() + myMutuallyAssignableNull.get()

  fun responseReceived() { myResponsesReceived.incrementAndGet() }
  fun responseGotFromCache() { myResponsesGotFromCache.incrementAndGet() }
  fun mutuallyAssignableCacheUsed() { myMutuallyAssignableCacheUsed.incrementAndGet() }
  fun mutuallyAssignableInvokedWithNonNullResult() { myMutuallyAssignableNonNull.incrementAndGet() }
  fun mutuallyAssignableInvokedWithNullResult() { myMutuallyAssignableNull.incrementAndGet() }
}
