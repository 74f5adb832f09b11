// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("CancelOnDisposeKt")

package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

/** Cancels the job when [disposable] is disposed. */
fun Job.cancelOnDispose(disposable: Disposable): Job = also { job ->
  Disposer.register(disposable, Disposable { job.cancel() })
}
