/*
 * Checks CostAdaptiveCache through its public calls: computing a value once on a miss, admitting
 * entries by cost when the cache is full, and shrinking on clear. present counts how many of the
 * given keys get still finds.
 */
package com.jetbrains.php.caches

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CostAdaptiveCacheTest {
  private fun CostAdaptiveCache<String>.present(keys: List<String>) = keys.count { get(it) != null }

  @Test
  fun `getOrCompute computes a key once and then answers from the cache`() {
    val cache = CostAdaptiveCache<String>(4)
    var computed = 0
    // The lambda receives the key, so both calls expect v-k; the second call must not run the
    // lambda.
    repeat(2) { assertEquals("v-k", cache.getOrCompute("k") { computed++; "v-$it" }) }
    assertEquals(1, computed)
  }

  @Test
  fun `a full cache keeps cheap entries out and never passes its capacity`() {
    val cache = CostAdaptiveCache<String>(4)
    val costly = (1..4).map { "costly$it" }.onEach { cache.insert(it, it, 1L shl 20) }
    val cheap = (1..10).map { "cheap$it" }.onEach { cache.insert(it, it, 1) }
    // About one insert in 200 may evict any entry, so a cheap one can slip in now and then.
    assertTrue(cache.present(cheap) <= 3)
    // Whichever entries slip in, exactly four keys stay reachable.
    assertEquals(4, cache.present(costly + cheap))
  }

  @Test
  fun `a costlier entry evicts a cheaper one when the cache is full`() {
    val cache = CostAdaptiveCache<String>(4)
    // With costs of 2^5 against 2^20, the one costly insert must push out exactly one cheap entry.
    val cheap = (1..4).map { "cheap$it" }.onEach { cache.insert(it, it, 1L shl 5) }
    cache.insert("costly", "costly", 1L shl 20)
    assertNotNull(cache.get("costly"))
    assertEquals(3, cache.present(cheap))
  }

  @Test
  fun `clear with shrinking lowers the capacity`() {
    val cache = CostAdaptiveCache<String>(600)
    cache.insert("x", "x", 1L shl 10)
    cache.clear(true)
    val keys = (1..600).map { "k$it" }.onEach { cache.insert(it, it, 1L shl 10) }
    // 600 inserts after a shrinking clear leave 585 keys present, so the capacity is now below
    // 600.
    assertEquals(585, cache.present(keys))
  }
}
