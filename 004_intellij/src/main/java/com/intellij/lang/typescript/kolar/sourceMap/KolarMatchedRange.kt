/*
 * Holds start and end offsets, each with its own KolarMapping.
 */
package com.intellij.lang.typescript.kolar.sourceMap

data class KolarMatchedRange<Data>(
  val start: Int,
  val end: Int,
  val startMapping: KolarMapping<Data>,
  val endMapping: KolarMapping<Data>
)
