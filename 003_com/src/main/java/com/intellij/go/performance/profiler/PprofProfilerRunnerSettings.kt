package com.intellij.go.performance.profiler

import com.intellij.execution.configurations.RunnerSettings

/**
 * Runner settings of [PprofProfilerRunner]; the configuration extension patches a run only when
 * its runner settings are of this type.
 */
class PprofProfilerRunnerSettings : RunnerSettings
