package com.jetbrains.php.caches

/**
 * Encodes a cache key as bytes: the first byte holds the cost of the result, the rest the key's
 * UTF-8 text. [CostEncodingMap] matches keys by their text alone.
 */
class KeyEncoder private constructor() {
  fun encode(key: String, resultCost: Byte): ByteArray {
    val text = key.toByteArray(Charsets.UTF_8)
    val result = ByteArray(text.size + 1)
    result[0] = resultCost
    text.copyInto(result, 1)
    return result
  }

  companion object {
    @JvmField
    val INSTANCE = KeyEncoder()

    fun costOf(encodedKey: ByteArray): Byte = encodedKey[0]
  }
}
