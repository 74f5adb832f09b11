/*
 * Caches computed values by string key, storing each with a cost equal to the base-2 logarithm of
 * the nanoseconds it took to produce. Once full, a new entry can only displace a randomly chosen
 * entry that is cheaper than itself. Lookups run under the read lock and all changes under the
 * write lock, while values are computed outside any lock.
 */
package com.jetbrains.php.caches

import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.function.Predicate
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.max
import kotlin.random.Random

class CostAdaptiveCache<T> @JvmOverloads constructor(
  private var maxCapacity: Int,
  private val softReferences: Boolean = false,
  private val cachePredicate: Predicate<in T>? = null,
) {

  private var map: CostSamplingMap<ByteArray, T> = createMap()
  private val lock = ReentrantReadWriteLock()

  fun getOrCompute(key: String, generator: (String) -> T): T {
    lock.read {
      map.get(KeyEncoder.INSTANCE.encode(key, resultCost = 0))
    }?.let {
      return it
    }

    val startTime = System.nanoTime()
    // The generator runs without holding a lock, so concurrent misses on the same key may each
    // compute it.
    val result = generator(key)
    if (shouldCache(result)) {
      val nanoCost = System.nanoTime() - startTime
      val cost = log2(nanoCost)
      update(key, result, cost)
    }

    return result
  }

  private fun shouldCache(value: T): Boolean = cachePredicate?.let {
    it.test(value)
  } ?: true

  fun get(key: String): T? = lock.read {
    map.get(KeyEncoder.INSTANCE.encode(key, resultCost = 0))
  }

  fun insert(key: String, value: T, duration: Long) {
    if (shouldCache(value)) {
      val cost = log2(duration)
      update(key, value, cost)
    }
  }

  fun clear(doShrink: Boolean) {
    lock.write {
      if (!map.isEmpty()) {
        map = createMap()
        if (doShrink) {
          // Shrinks capacity by 2.5% but never below 512: 1000 becomes 975, and 520 becomes 512.
          maxCapacity = max(512, (0.975 * maxCapacity).toInt())
        }
      }
    }
  }


  private fun update(key: String, value: T, cost: Byte) {
    with(lock) {
      var acquiredWriteLocks = 0

      // Try to promote the read lock to a write lock.
      val hadWriteLock = isWriteLockedByCurrentThread
      val readLock = readLock()
      if (!hadWriteLock) {
        // A ReentrantReadWriteLock cannot upgrade a read hold to a write lock without deadlocking,
        // so every read hold this thread has is released first and restored in finally before the
        // write lock is released.
        val holdCount = readHoldCount
        repeat(holdCount) { readLock.unlock() }
        acquiredWriteLocks = holdCount
      }

      val writeLock = writeLock()
      writeLock.lock()
      try {
        val candidate = selectRemovalCandidate(cost)?.also { map.remove(it) }
        // At full capacity with no cheaper entry to evict, the new value is simply not stored.
        if (candidate != null || map.size < maxCapacity) map.put(KeyEncoder.INSTANCE.encode(key, cost), value)
      } finally {
        if (!hadWriteLock) {
          repeat(acquiredWriteLocks) { readLock.lock() }
        }
        writeLock.unlock()
      }
    }
  }

  private fun selectRemovalCandidate(cost: Byte): ByteArray? =
    if (map.size >= maxCapacity) {
      // Now and then allow evicting an entry regardless of its cost
      map.randomKeyBelowCost(
        costLimit = if (Random.nextInt(200) == 0) 64.toByte() else cost)
    }
    else {
      null
    }

  private fun createMap(): CostSamplingMap<ByteArray, T> =
    if (softReferences) {
      SoftValuesMap(CostEncodingMap())
    }
    else {
      CostEncodingMap()
    }

  /**
   * Floor of log2: 1000 ns gives 9, 1 gives 0, and 0 gives -1.
   */
  private fun log2(x: Long): Byte = (63 - x.countLeadingZeroBits()).toByte()
}
