// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("DisposablesKt")

package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

/** Runs [listener] when this is disposed through the Disposer. */
fun Disposable.whenDisposed(listener: () -> Unit) {
  Disposer.register(this, Disposable { listener() })
}
