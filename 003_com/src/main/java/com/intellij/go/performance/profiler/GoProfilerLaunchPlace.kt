package com.intellij.go.performance.profiler

/** Where a profiled run was started from. */
enum class GoProfilerLaunchPlace {
  TW_START_PAGE,
}
