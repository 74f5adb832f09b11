package com.intellij.go.performance.profiler.main

import com.intellij.go.performance.profiler.OverlayBasedProfilerState

/**
 * The profiler of the Go Optimization tool window: the run gets the profiler agent through the
 * build overlay and is profiled on demand while it runs.
 */
class GoLandProfilerState : OverlayBasedProfilerState() {
  override fun getConfigurationTypeId(): String = "GoLandProfiler"
}
