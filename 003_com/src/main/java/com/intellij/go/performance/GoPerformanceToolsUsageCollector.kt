package com.intellij.go.performance

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

/** The tools listed in the "Go Optimization" tool window, as reported to usage statistics. */
enum class GoPerformanceToolSection { PROFILING_WITH_PPROF, ESCAPE_ANALYSIS, STRUCT_OPTIMIZATION }

/** Counts which tool of the "Go Optimization" tool window is shown. */
object GoPerformanceToolsUsageCollector : CounterUsagesCollector() {
  private val GROUP: EventLogGroup = EventLogGroup("go.performance.tools", 1)
  override fun getGroup(): EventLogGroup = GROUP

  internal val SECTION_SHOWN: EventId1<GoPerformanceToolSection> =
    GROUP.registerEvent("section.shown", EventFields.Enum("section", GoPerformanceToolSection::class.java))
}

/** Logs that [section] was picked in the tool list. */
fun logToolsSectionShown(project: Project, section: GoPerformanceToolSection) {
  GoPerformanceToolsUsageCollector.SECTION_SHOWN.log(project, section)
}
