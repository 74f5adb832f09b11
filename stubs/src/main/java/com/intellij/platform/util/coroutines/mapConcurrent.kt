// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Maps the items concurrently, keeping their order. */
suspend fun <T, R> Collection<T>.mapConcurrent(transform: suspend (T) -> R): List<R> =
  coroutineScope { map { async { transform(it) } }.awaitAll() }
