// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/** A boolean that tells its listeners when it changes. */
class AtomicBooleanProperty(initial: Boolean) {
  private val value = AtomicBoolean(initial)
  private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

  fun get(): Boolean = value.get()

  fun set(newValue: Boolean) {
    if (value.getAndSet(newValue) != newValue) listeners.forEach { it(newValue) }
  }

  fun afterChange(listener: (Boolean) -> Unit) {
    listeners.add(listener)
  }
}
