/*
 * Tests how profiling is wired into Go run configurations. stateOf builds a running state for an
 * app in cmd/server and attaches a profiler state under GO_PPROF_STATE. The extension reads that
 * state to decide whether to act. For an overlay-based profiler state it sets environment
 * variables on the RUN command line and overlays an agent source file into the package. A
 * test-based state, or a BUILD command line, is left alone. The last two tests cover the
 * configuration validator and the profile-rate check.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.go.performance.profiler.main.GoLandProfilerState
import com.intellij.go.performance.profiler.main.GoProfilerConfigurationValidator
import com.intellij.go.performance.profiler.test.PprofUtil
import com.intellij.go.performance.profiler.test.block.PprofBlockingState
import com.intellij.ide.host.HostProject
import com.selradex.execution.GoBuildingRunningState
import com.selradex.execution.GoRunningState
import com.selradex.execution.application.GoApplicationConfiguration
import com.selradex.execution.testing.GoTestRunConfiguration
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PprofConfigurationExtensionTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { HostProject(dir) }

  @AfterEach
  fun dispose() = project.dispose()

  private fun stateOf(profilerState: GoProfilerState?): GoBuildingRunningState {
    val state = GoBuildingRunningState(GoApplicationConfiguration("server", project), dir.resolve("cmd/server"))
    // A null profilerState is allowed; the user data then holds no profiler state.
    state.putUserData(GO_PPROF_STATE, profilerState)
    return state
  }

  @Test
  fun `a profiled run gets the agent's port and sampling rates, and the agent overlaid into its package`() {
    val extension = PprofConfigurationExtension()
    val state = stateOf(GoLandProfilerState())
    val configuration = state.configuration
    assertTrue(extension.isEnabledFor(configuration, PprofProfilerRunnerSettings()))

    val cmdLine = TargetedCommandLineBuilder()
    // patchCommandLine stores the chosen port on the state under PROFILER_PORT_KEY and passes the
    // same value into the environment.
    extension.patchCommandLine(configuration, PprofProfilerRunnerSettings(), cmdLine, "PprofProfilerRunner", state,
                               GoRunningState.CommandLineType.RUN)
    val env = cmdLine.environmentVariables
    assertEquals(state.getUserData(PROFILER_PORT_KEY).toString(), env["GOLAND_PROFILER_PORT"])
    // Fresh runner settings give these rates; they are written as decimal strings.
    assertEquals("524288", env["GOLAND_PROFILER_MEM_RATE"])
    assertEquals("10000", env["GOLAND_PROFILER_BLOCK_RATE"])
    assertEquals("10", env["GOLAND_PROFILER_MUTEX_FRACTION"])

    // The overlay replaces a file in the package directory cmd/server, and its replacement source
    // serves the health path the fake agent in the process test answers.
    val overlay = extension.contributeOverlayReplacements(configuration, null, state, dir.resolve("overlay")).single()
    assertEquals(dir.resolve("cmd/server/goland_profiler_agent.go"), overlay.original())
    assertTrue(Files.readString(overlay.replacement()).contains("/goland/profiler/health"))
  }

  @Test
  fun `only the RUN command line of an overlay-profiled run is patched`() {
    val extension = PprofConfigurationExtension()
    val build = TargetedCommandLineBuilder()
    val state = stateOf(GoLandProfilerState())
    // A BUILD command line is not patched even for an overlay-based state.
    extension.patchCommandLine(state.configuration, null, build, "r", state, GoRunningState.CommandLineType.BUILD)
    val testBased = stateOf(PprofBlockingState())
    // A test-based state is not patched even on RUN; both calls share one builder, so an empty
    // environment shows neither wrote to it.
    extension.patchCommandLine(testBased.configuration, null, build, "r", testBased, GoRunningState.CommandLineType.RUN)
    assertEquals(emptyMap<String, String>(), build.environmentVariables)
    // Because only BUILD was patched for this state, no port was ever stored.
    assertNull(state.getUserData(PROFILER_PORT_KEY))
    assertEquals(emptyList<Any>(), extension.contributeOverlayReplacements(testBased.configuration, null, testBased, dir))
  }

  @Test
  fun `only local, buildable and runnable Go applications can be profiled`() {
    val app = GoApplicationConfiguration("app", project)
    // A plain local application configuration is profileable by default.
    assertTrue(GoProfilerConfigurationValidator.isProfileableConfiguration(app))
    assertFalse(GoProfilerConfigurationValidator.isProfileableConfiguration(GoTestRunConfiguration("tests", project)))
    // Each field is changed from that baseline one at a time, so each failure is traced to a
    // single cause.
    app.isRunnable = false
    assertFalse(GoProfilerConfigurationValidator.isProfileableConfiguration(app))
    app.isRunnable = true
    // Naming a target such as docker makes the run non-local, so it cannot be profiled.
    app.defaultTargetName = "docker"
    assertFalse(GoProfilerConfigurationValidator.isProfileableConfiguration(app))
  }

  @Test
  fun `a profile rate is empty or a positive decimal int`() {
    // null and an empty string both count as valid.
    for (valid in listOf(null, "", "1", "10000")) assertTrue(PprofUtil.isPositiveIntOrEmpty(valid), "$valid")
    // Zero, signs, decimals and words are rejected, and so is 99999999999, which is larger than an
    // Int can hold.
    for (invalid in listOf("0", "-1", "1.5", "+3", "ten", "99999999999")) assertFalse(PprofUtil.isPositiveIntOrEmpty(invalid), invalid)
  }
}
