/*
 * Registers further pprof profiler events on the usage collector's event group and exposes one
 * internal logging function per event. The profile tab event takes vararg fields, so a missing
 * snapshot source is simply left out. A missing viewer tab is sent as NONE instead.
 */
package com.intellij.go.performance.profiler.statistics

import com.intellij.go.performance.profiler.GoProfilerLaunchPlace
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.GoProfilerViewerTab
import com.intellij.go.performance.profiler.PprofProfilerUsageCollector
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.openapi.project.Project

/** Viewer tab names as recorded in usage statistics. */
internal enum class PprofProfilerTabNameWithId { FLAME_GRAPH, CALL_TREE, TOP, GRAPH, NONE }

/**
 * The collector's group is reused, so these events are logged under the same group id and version
 * as "profiler.used".
 */
private val GROUP = PprofProfilerUsageCollector.GROUP

/**
 * The configuration id accepts the same characters as the collector's CONFIGURATION_ID field: word
 * characters, dots and hyphens.
 */
private val LAUNCHED_FROM = GROUP.registerEvent(
  eventId = "profiler.launched",
  field1 = EventFields.StringValidatedByInlineRegexp("configuration_id", "[\\w.-]+"),
  field2 = EventFields.Enum<GoProfilerLaunchPlace>("place"),
)

/**
 * Events with no fields: each call records only that the tab was shown.
 */
private val PROCESS_TAB_SHOWN = GROUP.registerEvent("tab.process.shown")

private val TOOLS_TAB_SHOWN = GROUP.registerEvent("tab.tools.shown")

private val KIND_FIELD = EventFields.Enum<PprofProfilerUsageCollector.ProfileType>("profile_type")
private val SOURCE_FIELD = EventFields.Enum<PprofProfilerUsageCollector.WhereFrom>("where_from")
private val DIFF_FIELD = EventFields.Boolean("is_diff")
private val VIEWER_TAB_FIELD = EventFields.Enum<PprofProfilerTabNameWithId>("viewer_tab")

/**
 * Registered as a vararg event so that a call can pass any subset of the four fields.
 */
private val PROFILE_TAB_SHOWN = GROUP.registerVarargEvent("tab.profile.shown", KIND_FIELD, SOURCE_FIELD, DIFF_FIELD, VIEWER_TAB_FIELD)

/** A profiled run was started with the profiler configuration [configurationId] from [place]. */
internal fun logProfilerLaunchedFrom(project: Project, configurationId: String, place: GoProfilerLaunchPlace) {
  LAUNCHED_FROM.log(project, configurationId, place)
}

internal fun logProfilerProcessTabShown(project: Project) = PROCESS_TAB_SHOWN.log(project)

internal fun logProfilerToolsTabShown(project: Project) = TOOLS_TAB_SHOWN.log(project)

/** A profile tab was added; a missing source or viewer tab is left out of the event. */
internal fun logProfilerProfileTabShown(
  project: Project,
  profileKind: GoProfilerProfileKind,
  profileSource: GoProfilerSnapshotSource?,
  isDiffProfile: Boolean,
  viewerTab: GoProfilerViewerTab?,
) {
  // The kind and the diff flag are always sent. The source is added only when it is non-null. The
  // viewer tab is always present, with NONE standing for null.
  val pairs = buildList {
    add(KIND_FIELD.with(profileKind.toFusProfileType()))
    profileSource?.let { add(SOURCE_FIELD.with(it.toFusWhereFrom())) }
    add(DIFF_FIELD.with(isDiffProfile))
    add(VIEWER_TAB_FIELD.with(viewerTab?.toFusTabName() ?: PprofProfilerTabNameWithId.NONE))
  }
  PROFILE_TAB_SHOWN.log(project, pairs)
}
