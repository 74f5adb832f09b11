package com.intellij.go.performance.profiler

/** Where an opened profile snapshot came from. */
enum class GoProfilerSnapshotSource {
  IMPORT_ACTION,
  DRAG_AND_DROP,
  RECENTS,
  SESSION_SNAPSHOTS,
  PROCESS_TAKE_PROFILE,
}
