/*
 * Sets a value through NU.d() and checks that clearYFilesCacheInBlock, called directly, leaves the
 * same thread reading null from it.
 */
package com.intellij.openapi.graph.impl.yFiles

import Y.Z.NU
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class YFilesCacheCleanerExecuteTest {
  @Test
  fun `clearing in a block removes the calling thread's cached value`() {
    NU.d().set("cached")
    clearYFilesCacheInBlock()
    assertNull(NU.d().get())
  }
}
