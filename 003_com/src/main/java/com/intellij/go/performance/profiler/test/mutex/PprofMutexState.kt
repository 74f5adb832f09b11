package com.intellij.go.performance.profiler.test.mutex

import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.TestBasedProfilerState
import com.selradex.execution.GoBuildingRunner
import com.selradex.util.GoExecutor

/** Mutex profiling of a test run: `-mutexprofile` with the optional `-mutexprofilefraction`. */
class PprofMutexState : TestBasedProfilerState() {
  private var profileFraction: String = ""

  /** Text of the fraction field; empty leaves the test binary's default. */
  fun getProfileFraction(): String = profileFraction

  fun setProfileFraction(fraction: String) {
    profileFraction = fraction
  }

  override val profilerDumpPrefix: String = "mutex"

  override val profileKind: GoProfilerProfileKind = GoProfilerProfileKind.MUTEX

  override fun getConfigurationTypeId(): String = "GoMutexProfiler"

  override fun patch(executor: GoExecutor, outputParameter: GoBuildingRunner.DownloadFromTargetParameter) {
    executor.withParameters("-mutexprofile", outputParameter.path)
    if (profileFraction.isNotEmpty()) executor.withParameters("-mutexprofilefraction", profileFraction)
  }
}
