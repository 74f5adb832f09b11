/*
 * Adapts a GoPackage ArrayDeque into a function that appends each given package at the tail.
 */
package com.selradex.inspections.imports

import com.selradex.psi.impl.GoPackage
import kotlin.collections.ArrayDeque

private class AddLastToQueue(private val queue: ArrayDeque<GoPackage>) : (GoPackage) -> Unit {
  override fun invoke(pkg: GoPackage) {
    queue.addLast(pkg)
  }
}
