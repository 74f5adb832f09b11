package com.intellij.lang.typescript.lsp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration

/**
 * Throws a timeout cancellation if the deferred is not done within the timeout.
 */
private suspend fun CoroutineScope.awaitPublishDiagnostics(timeout: Duration, deferred: Deferred<Unit>) {
  return withTimeout(timeout) {
    deferred.await()
  }
}
