// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("CoroutinesKt")

package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** A disposable that is disposed when this scope ends. */
fun CoroutineScope.asDisposable(): Disposable {
  val disposable = Disposer.newDisposable("coroutine scope")
  val job = coroutineContext[Job]
  if (job == null) return disposable
  job.invokeOnCompletion { Disposer.dispose(disposable) }
  return disposable
}
