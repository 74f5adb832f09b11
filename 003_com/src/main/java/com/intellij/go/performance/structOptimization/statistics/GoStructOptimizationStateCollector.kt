/*
 * Reports one project-level metric, whether the GoStructLayout inspection is enabled in the
 * current inspection profile. getMetrics looks the tool up by short name and wraps its enabled
 * flag in the single boolean event. That event and its group are file-private and shared with
 * getGroup.
 */
package com.intellij.go.performance.structOptimization.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProfileManager

/**
 * Reports whether the `GoStructLayout` inspection is enabled in the project's current inspection profile.
 */
class GoStructOptimizationStateCollector : ProjectUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // If the profile has no entry for the inspection, no metric is sent at all rather than a false
    // value.
    val tools = InspectionProfileManager.getInstance(project).getCurrentProfile()
      .getToolsOrNull("GoStructLayout", project)
      ?: return emptySet<MetricEvent>()
    return setOf(EDITOR_INSPECTION_STATE.metric(tools.isEnabled))
  }
}

private val GROUP: EventLogGroup = EventLogGroup(
  id = "go.struct.optimization.state",
  version = 1,
)

private val EDITOR_INSPECTION_STATE = GROUP.registerEvent(
  eventId = "editor.inspection.state",
  field1 = EventFields.Boolean("enabled"),
)
