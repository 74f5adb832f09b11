package com.intellij.kubernetes.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Waits until the deferred completes without starting it (await or join would start a lazy one);
 * gives its value or throws its failure.
 */
@OptIn(ExperimentalCoroutinesApi::class)
suspend fun <T> Deferred<T>.awaitLazily(): T = suspendCancellableCoroutine { continuation ->
  val handle = invokeOnCompletion { cause ->
    if (cause != null) continuation.resumeWithException(cause) else continuation.resume(getCompleted())
  }
  continuation.invokeOnCancellation { handle.dispose() }
}
