// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicInteger

/** Counts type-evaluation answers while statistics are switched on. */
@Service(Service.Level.APP)
class JSEvaluationStatisticsCollector {
  val received = AtomicInteger()
  val fromCache = AtomicInteger()
  val typeConversionSucceeded = AtomicInteger()
  val typeConversionFailed = AtomicInteger()
  val builtInEvaluatorUsages = AtomicInteger()

  fun responseReceived() {
    received.incrementAndGet()
  }

  fun responseGotFromCache() {
    fromCache.incrementAndGet()
  }

  object State {
    @Volatile
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
      enabled = value
    }
  }
}
