/*
 * Hooks pprof profiling into Go test and application run configurations. Before execution, the
 * runner stores a GoProfilerState under GO_PPROF_STATE, and each method here reads it back and
 * acts by its type. An overlay-based state gets a generated overlay replacement for the build. For
 * the RUN command line it also gets a free port and the sampling settings as environment
 * variables, and the port is saved under PROFILER_PORT_KEY for the console wrapper. A test-based
 * state is instead handed to the test profiling handler when the executor is patched.
 */
package com.intellij.go.performance.profiler

import com.selradex.execution.GoBuildingRunConfiguration
import com.selradex.execution.GoBuildingRunningState
import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.GoRunningState
import com.selradex.execution.application.GoApplicationConfiguration
import com.selradex.execution.extension.GoRunConfigurationExtension
import com.selradex.execution.extension.OverlayReplacement
import com.selradex.execution.testing.GoTestRunConfiguration
import com.selradex.util.GoExecutor
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.go.performance.profiler.main.ProfilerOverlayFactory
import com.intellij.go.performance.profiler.main.settings.GoLandProfilerSettings
import com.intellij.go.performance.profiler.test.TestBasedProfilingHandler
import com.intellij.openapi.components.service
import com.intellij.util.net.NetUtils
import java.nio.file.Path

/**
 * Applies pprof-specific configuration overlays and profiling handlers.
 */
class PprofConfigurationExtension : GoRunConfigurationExtension() {
  override fun isApplicableFor(configuration: GoRunConfigurationBase<*>): Boolean =
    configuration is GoTestRunConfiguration || configuration is GoApplicationConfiguration

  /**
   * Enabled only when the run was started through the pprof runner, whose createConfigurationData
   * returns these settings.
   */
  override fun isEnabledFor(applicableConfiguration: GoRunConfigurationBase<*>, runnerSettings: RunnerSettings?): Boolean =
    runnerSettings is PprofProfilerRunnerSettings

  override fun contributeOverlayReplacements(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    overlayDir: Path,
  ): List<OverlayReplacement> {
    // Overlays apply only to a building configuration with an overlay-based state and a building
    // running state; any other combination contributes nothing.
    if (configuration !is GoBuildingRunConfiguration) return emptyList()
    val profilerState = state.getUserData(GO_PPROF_STATE)
    if (profilerState !is OverlayBasedProfilerState) return emptyList()
    val buildingState = state as? GoBuildingRunningState ?: return emptyList()

    val overlayReplacement = ProfilerOverlayFactory.create(buildingState, overlayDir)

    return listOf(overlayReplacement)
  }

  override fun patchCommandLine(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    cmdLine: TargetedCommandLineBuilder,
    runnerId: String,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    commandLineType: GoRunningState.CommandLineType,
  ) {
    if (configuration !is GoBuildingRunConfiguration) return

    val profilerState = state.getUserData(GO_PPROF_STATE)
    if (profilerState !is OverlayBasedProfilerState) return

    // Only the RUN command line gets profiler variables, so other command line types for the same
    // state are left untouched.
    if (commandLineType != GoRunningState.CommandLineType.RUN) return
    // The chosen port goes both into the process environment and, below, into the state, so both
    // sides agree on the same value.
    val port = NetUtils.findAvailableSocketPort()
    cmdLine.addEnvironmentVariable("GOLAND_PROFILER_PORT", port.toString())
    val pprofSettings = service<GoLandProfilerSettings>()
    cmdLine.addEnvironmentVariable("GOLAND_PROFILER_MEM_RATE", pprofSettings.memProfileRate.toString())
    cmdLine.addEnvironmentVariable("GOLAND_PROFILER_BLOCK_RATE", pprofSettings.blockProfileRate.toString())
    cmdLine.addEnvironmentVariable("GOLAND_PROFILER_MUTEX_FRACTION", pprofSettings.mutexProfileFraction.toString())
    // Read later by wrapWithProfilerConsole; without it, the profiler console and process
    // registration are skipped.
    state.putUserData(PROFILER_PORT_KEY, port)
  }

  override fun patchExecutor(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    executor: GoExecutor,
    runnerId: String,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    commandLineType: GoRunningState.CommandLineType,
  ) {
    if (commandLineType != GoRunningState.CommandLineType.RUN) return

    val profilerState = state.getUserData(GO_PPROF_STATE)
    // Unlike the overlay path, this does not check the configuration type; a null or overlay-based
    // state falls through with no change.
    if (profilerState is TestBasedProfilerState) {
      TestBasedProfilingHandler.setupProfiling(configuration, executor, state, profilerState)
    }
  }
}
