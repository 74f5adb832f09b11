/*
 * Checks that running a Go application configuration with a profiler executor hands that
 * executor's registered GoLandProfilerState to the run state the configuration created. An
 * anonymous configuration records the GoBuildingRunningState its getState returns. The test then
 * picks the single child executor whose registered settings hold a GoLandProfilerState, runs the
 * project's one configuration with it, and compares the two objects.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.go.performance.profiler.main.GoLandProfilerState
import com.intellij.ide.host.HostProject
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.selradex.execution.GoBuildingRunningState
import com.selradex.execution.application.GoApplicationConfiguration
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PprofProfilerRunnerTest {
  @Test
  fun `running an added configuration with the profiler executor goes through the registered pprof runner`(@TempDir dir: Path) {
    val project = HostProject(dir)
    try {
      // Filled in by the getState override so the assertion can reach the run state after the run.
      // If getState is never called it stays null, and the !! below fails the test.
      var state: GoBuildingRunningState? = null
      val configuration = object : GoApplicationConfiguration("app", project) {
        override fun getState(executor: Executor, environment: ExecutionEnvironment) = GoBuildingRunningState(this, dir).also { state = it }
      }
      RunManager.getInstance(project).addConfiguration(RunnerAndConfigurationSettings { configuration })
      val group = DefaultProfilerExecutorGroup.getInstance()
      val executor = group.childExecutors().single { group.getRegisteredSettings(it.id).state is GoLandProfilerState }

      ExecutionUtil.runConfiguration(RunManager.getInstance(project).allSettings.single(), executor)

      // assertSame checks identity, so an equal copy of the registered state under GO_PPROF_STATE
      // would not pass.
      assertSame(group.getRegisteredSettings(executor.id).state, state!!.getUserData(GO_PPROF_STATE))
    }
    finally {
      project.dispose()
    }
  }
}
