// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.api.trace.Tracer

/** A named area of tracing. */
class Scope @JvmOverloads constructor(val name: String, val parent: Scope? = null)

/** How detailed a span is. */
enum class TracerLevel { DEFAULT, DETAILED }

/** Builds spans of one scope; they go to the OpenTelemetry set up globally (none: spans are dropped). */
class IJTracer(private val tracer: Tracer) {
  fun spanBuilder(name: String, level: TracerLevel): SpanBuilder = tracer.spanBuilder(name)
  fun spanBuilder(name: String): SpanBuilder = tracer.spanBuilder(name)
}

class TelemetryManager private constructor() {
  fun getTracer(scope: Scope): IJTracer = IJTracer(GlobalOpenTelemetry.getTracer(scope.name))

  companion object {
    private val instance = TelemetryManager()

    @JvmStatic
    fun getInstance(): TelemetryManager = instance
  }
}
