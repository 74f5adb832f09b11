package com.intellij.openapi.graph.impl.yFiles

import Y.Z.NU

/**
 * Removes the yFiles cache entry held by [NU.d] for the calling context.
 */
internal fun clearYFilesCacheInBlock() {
  NU.d().remove()
}
