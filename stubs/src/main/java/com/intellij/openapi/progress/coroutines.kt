// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("CoroutinesKt")

package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

/** Runs blocking [action] under a progress indicator bound to the current job; the stand-in runs it as it is. */
fun <T> blockingContextToIndicator(action: () -> T): T = action()
