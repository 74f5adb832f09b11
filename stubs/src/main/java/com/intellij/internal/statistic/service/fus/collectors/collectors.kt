// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

/** Events logged as they happen. */
abstract class CounterUsagesCollector {
  abstract fun getGroup(): EventLogGroup
}

/** State read from a project when statistics are gathered. */
abstract class ProjectUsagesCollector {
  abstract fun getGroup(): EventLogGroup
  open fun getMetrics(project: Project): Set<MetricEvent> = emptySet()

  /** True when getMetrics reads PSI or files, so it runs under a read action. */
  open fun requiresReadAccess(): Boolean = false
}
