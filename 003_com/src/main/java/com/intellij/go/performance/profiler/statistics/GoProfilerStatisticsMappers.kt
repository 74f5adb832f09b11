/*
 * Translates the profiler's own values for profile kind, snapshot origin and viewer tab into the
 * matching values of the usage-statistics collector. Each mapping is a one-to-one when expression
 * with no shared state, and callers convert a value just before passing it to the collector.
 */
package com.intellij.go.performance.profiler.statistics

import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.GoProfilerViewerTab
import com.intellij.go.performance.profiler.PprofProfilerUsageCollector

/**
 * Maps each kind to the collector constant of the same name, including UNKNOWN. Because there is
 * no else branch, a new kind must get a case here before the code compiles.
 */
internal fun GoProfilerProfileKind.toFusProfileType(): PprofProfilerUsageCollector.ProfileType = when (this) {
  GoProfilerProfileKind.CPU -> PprofProfilerUsageCollector.ProfileType.CPU
  GoProfilerProfileKind.HEAP -> PprofProfilerUsageCollector.ProfileType.HEAP
  GoProfilerProfileKind.HEAP_GC -> PprofProfilerUsageCollector.ProfileType.HEAP_GC
  GoProfilerProfileKind.ALLOCS -> PprofProfilerUsageCollector.ProfileType.ALLOCS
  GoProfilerProfileKind.BLOCK -> PprofProfilerUsageCollector.ProfileType.BLOCK
  GoProfilerProfileKind.MUTEX -> PprofProfilerUsageCollector.ProfileType.MUTEX
  GoProfilerProfileKind.GOROUTINE -> PprofProfilerUsageCollector.ProfileType.GOROUTINE
  GoProfilerProfileKind.GOROUTINE_LEAK -> PprofProfilerUsageCollector.ProfileType.GOROUTINE_LEAK
  GoProfilerProfileKind.UNKNOWN -> PprofProfilerUsageCollector.ProfileType.UNKNOWN
}

/**
 * Records how a snapshot was opened. For example, PROCESS_TAKE_PROFILE is reported for a dump
 * opened when a profiled run ends.
 */
internal fun GoProfilerSnapshotSource.toFusWhereFrom(): PprofProfilerUsageCollector.WhereFrom = when (this) {
  GoProfilerSnapshotSource.IMPORT_ACTION -> PprofProfilerUsageCollector.WhereFrom.IMPORT_ACTION
  GoProfilerSnapshotSource.DRAG_AND_DROP -> PprofProfilerUsageCollector.WhereFrom.DRAG_AND_DROP
  GoProfilerSnapshotSource.RECENTS -> PprofProfilerUsageCollector.WhereFrom.RECENTS
  GoProfilerSnapshotSource.SESSION_SNAPSHOTS -> PprofProfilerUsageCollector.WhereFrom.SESSION_SNAPSHOTS
  GoProfilerSnapshotSource.PROCESS_TAKE_PROFILE -> PprofProfilerUsageCollector.WhereFrom.PROCESS_TAKE_PROFILE
}

/**
 * Returns a PprofProfilerTabNameWithId rather than a collector enum, and each of the four tabs
 * maps to its namesake.
 */
internal fun GoProfilerViewerTab.toFusTabName(): PprofProfilerTabNameWithId = when (this) {
  GoProfilerViewerTab.FLAME_GRAPH -> PprofProfilerTabNameWithId.FLAME_GRAPH
  GoProfilerViewerTab.CALL_TREE -> PprofProfilerTabNameWithId.CALL_TREE
  GoProfilerViewerTab.TOP -> PprofProfilerTabNameWithId.TOP
  GoProfilerViewerTab.GRAPH -> PprofProfilerTabNameWithId.GRAPH
}
