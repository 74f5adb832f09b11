package com.jetbrains.php.caches

import java.lang.ref.SoftReference

/**
 * Keeps values through soft references, so the garbage collector may drop them; a dropped value
 * reads as absent.
 */
class SoftValuesMap<K, V>(private val delegate: CostSamplingMap<K, SoftReference<V>>) : CostSamplingMap<K, V> {
  override val size: Int get() = delegate.size

  override fun get(key: K): V? = delegate.get(key)?.get()

  override fun put(key: K, value: V) = delegate.put(key, SoftReference(value))

  override fun remove(key: K): V? = delegate.remove(key)?.get()

  override fun randomKeyBelowCost(costLimit: Byte): K? = delegate.randomKeyBelowCost(costLimit)
}
