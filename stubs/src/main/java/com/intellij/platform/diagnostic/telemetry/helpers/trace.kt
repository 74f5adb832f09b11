// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("TraceKt")

package com.intellij.platform.diagnostic.telemetry.helpers

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder

/** Runs [operation] in a span started from this builder, made current for its run, and ends the span. */
fun <T> use(spanBuilder: SpanBuilder, operation: (Span) -> T): T {
  val span = spanBuilder.startSpan()
  try {
    return span.makeCurrent().use { operation(span) }
  }
  finally {
    span.end()
  }
}
