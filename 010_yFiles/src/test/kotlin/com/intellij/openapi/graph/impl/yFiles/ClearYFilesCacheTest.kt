/*
 * Sets a value through _s.D() and checks that, once clearYFilesCache has finished under
 * runBlocking, the same thread reads null from it.
 */
package com.intellij.openapi.graph.impl.yFiles

import Y.N._s
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ClearYFilesCacheTest {
  @Test
  fun `clearing removes the calling thread's cached value`() {
    _s.D().set("cached")
    runBlocking { clearYFilesCache() }
    assertNull(_s.D().get())
  }
}
