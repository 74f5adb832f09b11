/*
 * Pairs an offset with the mapping and virtual code it was resolved against, as a value with
 * data-class equality.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarCodeInformation
import com.intellij.lang.typescript.kolar.KolarVirtualCode
import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping

data class KolarGeneratedOffset(
  val offset: Int,
  val mapping: KolarMapping<KolarCodeInformation>,
  val virtualCode: KolarVirtualCode,
)
