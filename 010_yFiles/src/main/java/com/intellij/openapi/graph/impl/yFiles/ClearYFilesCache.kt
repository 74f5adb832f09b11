package com.intellij.openapi.graph.impl.yFiles

import Y.N._s

// Removes the value held in the yFiles cache
internal suspend fun clearYFilesCache() {
  _s.D().remove()
}
