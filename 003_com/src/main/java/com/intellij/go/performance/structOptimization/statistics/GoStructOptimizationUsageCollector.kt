/*
 * Records counter events for the struct optimization feature, all under the one event group that
 * getGroup returns. Each event is registered once on that shared group with typed fields. Each
 * internal log method forwards its arguments to exactly one event, tagged with the project.
 * Callers see only the log methods and the two enums that supply field values.
 */
package com.intellij.go.performance.structOptimization.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

/**
 * Usage counters for the Go Optimize Struct feature:
 *
 * 1) `bulk.analysis.started` — a bulk analysis was started for the given scope kind.
 * 2) `bulk.results.shown` — bulk results were shown, flagging whether they are empty.
 * 3) `bulk.action.invoked` — any of Update/Exclude/Update All ran, flagging a multi-selection.
 * 4) `editor.inspection.toggle.clicked` — the "Enable inspection" checkbox was toggled.
 */
object GoStructOptimizationUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * The constants of this enum are the only values the scope field of the analysis-started event
   * accepts.
   */
  enum class AnalysisScopeKind { WHOLE_PROJECT, UNCOMMITTED, CURRENT_FILE, CUSTOM_SCOPE }

  enum class BulkAction { UPDATE, UPDATE_ALL, EXCLUDE }

  /**
   * Every event below registers on this group, so it must be initialized first; Kotlin initializes
   * object properties in declaration order, which keeps this property above them.
   */
  private val GROUP: EventLogGroup = EventLogGroup(
    id = "go.struct.optimization",
    version = 1,
  )

  private val BULK_ANALYSIS_STARTED: EventId1<AnalysisScopeKind> = GROUP.registerEvent(
    eventId = "bulk.analysis.started",
    field1 = EventFields.Enum<AnalysisScopeKind>("scope"),
  )

  private val BULK_RESULTS_SHOWN: EventId1<Boolean> = GROUP.registerEvent(
    eventId = "bulk.results.shown",
    field1 = EventFields.Boolean("is_empty"),
  )

  /**
   * A two-field event, so its log call must pass the action and then the multi-selection flag, in
   * that order.
   */
  private val BULK_ACTION_INVOKED: EventId2<BulkAction, Boolean> = GROUP.registerEvent(
    eventId = "bulk.action.invoked",
    field1 = EventFields.Enum<BulkAction>("action"),
    field2 = EventFields.Boolean("is_multiselect"),
  )

  private val INSPECTION_TOGGLE_CLICKED: EventId1<Boolean> = GROUP.registerEvent(
    eventId = "editor.inspection.toggle.clicked",
    field1 = EventFields.Boolean("enabled"),
  )

  internal fun logBulkAnalysisStarted(project: Project, scope: AnalysisScopeKind) {
    BULK_ANALYSIS_STARTED.log(project, scope)
  }

  internal fun logBulkResultsShown(project: Project, isEmpty: Boolean) {
    BULK_RESULTS_SHOWN.log(project, isEmpty)
  }

  /**
   * isMultiselect is logged as given; this method does not check it against the action, so
   * UPDATE_ALL may be logged with either value.
   */
  internal fun logBulkActionInvoked(project: Project, action: BulkAction, isMultiselect: Boolean) {
    BULK_ACTION_INVOKED.log(project, action, isMultiselect)
  }

  internal fun logInspectionToggleClicked(project: Project, enabled: Boolean) {
    INSPECTION_TOGGLE_CLICKED.log(project, enabled)
  }
}
