/*
 * Holds one source-map mapping: arrays of source offsets, generated offsets and lengths, an
 * optional generatedLengths array, and a data value of any type. Equals and hashCode are
 * overridden because the data-class defaults compare arrays by identity; here two mappings with
 * equal array contents and equal data are equal and hash alike.
 */
package com.intellij.lang.typescript.kolar.sourceMap

data class KolarMapping<Data>(
  val sourceOffsets: IntArray,
  val generatedOffsets: IntArray,
  val lengths: IntArray,
  val generatedLengths: IntArray? = null,
  val data: Data
) {
  // arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as KolarMapping<*>

    if (!sourceOffsets.contentEquals(other.sourceOffsets)) return false
    if (!generatedOffsets.contentEquals(other.generatedOffsets)) return false
    if (!lengths.contentEquals(other.lengths)) return false
    // A null generatedLengths equals only another null one; a non-null one must match the other's
    // contents exactly.
    if (generatedLengths != null) {
      if (other.generatedLengths == null) return false
      if (!generatedLengths.contentEquals(other.generatedLengths)) return false
    }
    else if (other.generatedLengths != null) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = sourceOffsets.contentHashCode()
    result = 31 * result + generatedOffsets.contentHashCode()
    result = 31 * result + lengths.contentHashCode()
    // A null generatedLengths or data adds 0, keeping the hash consistent with the null handling
    // in equals.
    result = 31 * result + (generatedLengths?.contentHashCode() ?: 0)
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }
}
