package com.intellij.go.performance.profiler.test.block

import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.TestBasedProfilerState
import com.selradex.execution.GoBuildingRunner
import com.selradex.util.GoExecutor

/** Block profiling of a test run: `-blockprofile` with the optional `-blockprofilerate`. */
class PprofBlockingState : TestBasedProfilerState() {
  /** Text of the rate field; empty leaves the test binary's default. */
  var profileRate: String = ""

  override val profilerDumpPrefix: String = "block"

  override val profileKind: GoProfilerProfileKind = GoProfilerProfileKind.BLOCK

  override fun getConfigurationTypeId(): String = "GoBlockProfiler"

  override fun patch(executor: GoExecutor, outputParameter: GoBuildingRunner.DownloadFromTargetParameter) {
    executor.withParameters("-blockprofile", outputParameter.path)
    if (profileRate.isNotEmpty()) executor.withParameters("-blockprofilerate", profileRate)
  }
}
