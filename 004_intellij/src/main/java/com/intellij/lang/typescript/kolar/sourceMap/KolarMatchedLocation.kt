/*
 * Pairs an integer offset with a KolarMapping of the same data type.
 */
package com.intellij.lang.typescript.kolar.sourceMap

data class KolarMatchedLocation<Data>(
  val offset: Int,
  val mapping: KolarMapping<Data>
)
