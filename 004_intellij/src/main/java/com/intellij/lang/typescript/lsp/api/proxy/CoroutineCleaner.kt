package com.intellij.lang.typescript.lsp.api.proxy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.PhantomReference
import java.lang.ref.ReferenceQueue
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs an action once an object has been garbage collected; a coroutine in [cs] polls the reference
 * queue until the scope ends.
 */
internal class CoroutineCleaner(private val cs: CoroutineScope) {
  private val queue = ReferenceQueue<Any>()
  private val actions = ConcurrentHashMap<PhantomReference<Any>, () -> Unit>()

  @Volatile
  private var started = false

  fun register(obj: Any, action: () -> Unit) {
    actions[PhantomReference(obj, queue)] = action
    ensureStarted()
  }

  @Synchronized
  private fun ensureStarted() {
    if (started) return
    started = true
    cs.launch(Dispatchers.IO) {
      while (isActive) {
        val ref = queue.remove(POLL_MILLIS) ?: continue
        actions.remove(ref)?.invoke()
      }
    }
  }

  private companion object {
    const val POLL_MILLIS = 200L
  }
}
