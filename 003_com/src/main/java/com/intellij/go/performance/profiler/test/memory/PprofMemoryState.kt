package com.intellij.go.performance.profiler.test.memory

import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.TestBasedProfilerState
import com.selradex.execution.GoBuildingRunner
import com.selradex.util.GoExecutor

/** Memory profiling of a test run: `-memprofile` with the optional `-memprofilerate`. */
class PprofMemoryState : TestBasedProfilerState() {
  /** Text of the rate field; empty leaves the test binary's default. */
  var profileRate: String = ""

  override val profilerDumpPrefix: String = "memory"

  override val profileKind: GoProfilerProfileKind = GoProfilerProfileKind.ALLOCS

  override fun getConfigurationTypeId(): String = "GoMemoryProfiler"

  override fun patch(executor: GoExecutor, outputParameter: GoBuildingRunner.DownloadFromTargetParameter) {
    executor.withParameters("-memprofile", outputParameter.path)
    if (profileRate.isNotEmpty()) executor.withParameters("-memprofilerate", profileRate)
  }
}
