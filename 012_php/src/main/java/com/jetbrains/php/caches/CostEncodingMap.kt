package com.jetbrains.php.caches

import kotlin.random.Random

/**
 * Holds keys encoded by [KeyEncoder]: a lookup matches a stored key whatever cost either carries,
 * and the stored cost decides which entries may be evicted.
 */
class CostEncodingMap<V> : CostSamplingMap<ByteArray, V> {
  private class Text(val bytes: ByteArray) {
    private val hash = (1 until bytes.size).fold(1) { h, i -> 31 * h + bytes[i] }

    override fun hashCode(): Int = hash

    override fun equals(other: Any?): Boolean =
      other is Text && other.bytes.size == bytes.size && (1 until bytes.size).all { bytes[it] == other.bytes[it] }
  }

  private class Entry<V>(val key: ByteArray, val value: V, var index: Int)

  private val entries = HashMap<Text, Entry<V>>()
  /** The stored keys in no order, for sampling by position. */
  private val keys = ArrayList<Text>()

  override val size: Int get() = entries.size

  override fun get(key: ByteArray): V? = entries[Text(key)]?.value

  override fun put(key: ByteArray, value: V) {
    val text = Text(key)
    val old = entries[text]
    if (old != null) {
      entries[text] = Entry(key, value, old.index)
      keys[old.index] = text
    }
    else {
      entries[text] = Entry(key, value, keys.size)
      keys.add(text)
    }
  }

  override fun remove(key: ByteArray): V? {
    val entry = entries.remove(Text(key)) ?: return null
    // The last key fills the freed position.
    val last = keys.removeAt(keys.size - 1)
    if (entry.index < keys.size) {
      keys[entry.index] = last
      entries[last]!!.index = entry.index
    }
    return entry.value
  }

  override fun randomKeyBelowCost(costLimit: Byte): ByteArray? {
    if (keys.isEmpty()) return null
    // Scans from a random position, so every cheap enough entry may be picked.
    val start = Random.nextInt(keys.size)
    for (i in keys.indices) {
      val key = entries[keys[(start + i) % keys.size]]!!.key
      if (KeyEncoder.costOf(key) < costLimit) return key
    }
    return null
  }
}
