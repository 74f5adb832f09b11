package com.intellij.lang.javascript.config.graph

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.util.containers.ConcurrentIntObjectMap

/** Reports the size of the graph caches when they are dropped for lack of memory. */
object JSConfigGraphCacheUsagesCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("js.config.graph.cache", 1)

  enum class CacheName { CONFIG_GRAPHS, DETACHED_FILES, DETACHED_FILES_IN_CONFIG_CONTEXT, PROJECT_SCOPE_FILES }

  private val cacheStats = GROUP.registerVarargEvent(
    "cache.stats", CACHE_FIELD, GRAPHS_FIELD, NODES_FIELD, BUILD_TIME_FIELD,
  )

  override fun getGroup(): EventLogGroup = GROUP

  /** One event per cache: its graph count, their nodes and their summed last build time. */
  fun logCacheStats(cache: ConcurrentIntObjectMap<JSImportGraph>, cacheName: CacheName) {
    val graphs = cache.values()
    cacheStats.log(null,
                   CACHE_FIELD.with(cacheName),
                   GRAPHS_FIELD.with(graphs.size),
                   NODES_FIELD.with(graphs.sumOf { if (it.isInitialized) it.nodeCount else 0 }),
                   BUILD_TIME_FIELD.with(graphs.sumOf { it.lastBuildTime.get() }))
  }
}

private val CACHE_FIELD = EventFields.Enum("cache", JSConfigGraphCacheUsagesCollector.CacheName::class.java)
private val GRAPHS_FIELD = EventFields.RoundedInt("graphs")
private val NODES_FIELD = EventFields.RoundedInt("nodes")
private val BUILD_TIME_FIELD = EventFields.DurationMs
