// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("EDTKt")

package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)
}

/** Runs coroutines on Swing's event dispatch thread. */
val Dispatchers.EDT: CoroutineDispatcher
  get() = EdtDispatcher
