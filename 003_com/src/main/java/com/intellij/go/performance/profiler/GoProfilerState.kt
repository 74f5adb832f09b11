package com.intellij.go.performance.profiler

import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.selradex.execution.GoBuildingRunner
import com.selradex.util.GoExecutor

/**
 * State of a Go profiler configuration; the runner and the configuration extension act only on
 * these.
 */
abstract class GoProfilerState : ProfilerConfigurationState()

/**
 * Profiles a running application through the agent the build overlay adds to it; the IDE then
 * talks to the agent over HTTP.
 */
abstract class OverlayBasedProfilerState : GoProfilerState()

/**
 * Profiles a `go test` run through the test binary's own profile flags; the dump is written when
 * the run ends.
 */
abstract class TestBasedProfilerState : GoProfilerState() {
  /** Start of the dump file name, e.g. "block" gives "<configuration>-block-<time>.pprof". */
  abstract val profilerDumpPrefix: String

  /** The kind of profile the run writes, for its tab and recent profiles entry. */
  abstract val profileKind: GoProfilerProfileKind

  /** Adds the profile flags to the test run, writing the profile to [outputParameter]. */
  abstract fun patch(executor: GoExecutor, outputParameter: GoBuildingRunner.DownloadFromTargetParameter)
}
