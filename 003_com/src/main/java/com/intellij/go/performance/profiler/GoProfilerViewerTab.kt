package com.intellij.go.performance.profiler

/** The views of an opened profile. */
enum class GoProfilerViewerTab {
  FLAME_GRAPH,
  CALL_TREE,
  TOP,
  GRAPH,
}
