package com.intellij.go.performance.profiler

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

/**
 * Usage counters of the pprof profiler: runs started per profiler configuration, and the tabs and
 * profiles shown in the Go Optimization tool window.
 */
object PprofProfilerUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /** Kinds of profiles, logged by name. */
  enum class ProfileType { CPU, HEAP, HEAP_GC, ALLOCS, BLOCK, MUTEX, GOROUTINE, GOROUTINE_LEAK, UNKNOWN }

  /** Origins of opened profiles, logged by name. */
  enum class WhereFrom { IMPORT_ACTION, DRAG_AND_DROP, RECENTS, SESSION_SNAPSHOTS, PROCESS_TAKE_PROFILE }

  internal val GROUP: EventLogGroup = EventLogGroup(id = "go.pprof.profiler", version = 1)

  private val CONFIGURATION_ID = EventFields.StringValidatedByInlineRegexp("configuration_id", "[\\w.-]+")

  private val PROFILER_USED: EventId1<String?> = GROUP.registerEvent(
    eventId = "profiler.used",
    field1 = CONFIGURATION_ID,
  )

  fun triggerUsed(project: Project, configurationId: String) {
    PROFILER_USED.log(project, configurationId)
  }
}
