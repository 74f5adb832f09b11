// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/** A value whose listeners hear each change. */
interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)
}

/** A value that can be set from any thread and tells its listeners when it changes. */
class AtomicProperty<T>(initial: T) : ObservableProperty<T> {
  private val value = AtomicReference(initial)
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value.get()

  fun set(newValue: T) {
    if (value.getAndSet(newValue) != newValue) listeners.forEach { it(newValue) }
  }

  override fun afterChange(listener: (T) -> Unit) {
    listeners.add(listener)
  }
}
