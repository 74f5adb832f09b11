/*
 * Adapts a GoPackage ArrayDeque into a function that removes and returns its head, throwing when
 * the deque is empty.
 */
package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage
import kotlin.collections.ArrayDeque

private class RemoveFirstFromQueue(private val queue: ArrayDeque<GoPackage>) : () -> GoPackage {
  override fun invoke(): GoPackage {
    return queue.removeFirst()
  }
}
