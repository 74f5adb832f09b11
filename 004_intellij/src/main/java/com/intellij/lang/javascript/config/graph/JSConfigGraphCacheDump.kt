package com.intellij.lang.javascript.config.graph

/** The graphs [JSConfigGraphCache] holds, one collection per cache, for the service structure view. */
data class JSConfigGraphCacheDump(
  val graphs: Collection<JSImportGraph>,
  val detachedGraphs: Collection<JSImportGraph>,
  val detachedInConfigScopeGraphs: Collection<JSImportGraph>,
  val projectScopeGraphs: Collection<JSImportGraph>,
)
