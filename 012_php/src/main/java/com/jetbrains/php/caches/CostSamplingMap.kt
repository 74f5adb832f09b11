package com.jetbrains.php.caches

/**
 * A map whose keys carry the cost of computing their value, so that a cheap entry can be picked for
 * eviction.
 */
interface CostSamplingMap<K, V> {
  val size: Int

  fun isEmpty(): Boolean = size == 0

  fun get(key: K): V?

  fun put(key: K, value: V)

  fun remove(key: K): V?

  /** A random key whose cost is below [costLimit], or null when there is none. */
  fun randomKeyBelowCost(costLimit: Byte): K?
}
