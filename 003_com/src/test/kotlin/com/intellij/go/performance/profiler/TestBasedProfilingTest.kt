/*
 * Runs a generated Go module's test under the memory, block and mutex profiler executors. It
 * checks that each profile opens in a tab of the matching kind in the Go Optimization tool window
 * and is recorded in the project's profile history. lruProject writes the module and adds one test
 * configuration, run launches that configuration with the executor registered under an id, and
 * await polls for each asynchronous result. A second test checks that the memory profiler's rate
 * setting is validated on apply and shows up as a flag on the next test process's command line.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.ui.RunContentManager
import com.intellij.go.performance.profiler.profiles.GoProfileHistory
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.PluginDescriptors
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.intellij.ui.components.JBTextField
import com.selradex.execution.testing.GoTestRunConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path

class TestBasedProfilingTest {
  /**
   * Calls get every 100 ms until it returns non-null and returns that value. After 90 seconds it
   * fails with an error naming what. The sleep runs only when get gave null, because a non-null
   * value returns from the function inside let.
   */
  private fun <T : Any> await(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 90_000
    while (System.currentTimeMillis() < end) get()?.let { return it } ?: Thread.sleep(100)
    error("no $what")
  }

  /** A project of one package whose test allocates and contends on a mutex and a channel; its test configuration added. */
  private fun lruProject(dir: Path): HostProject {
    // In the test, eight goroutines each append 2000 buffers of 512 bytes under one mutex and then
    // signal a channel. This gives the run allocations, mutex contention and channel blocking to
    // sample.
    Files.writeString(dir.resolve("go.mod"), "module example.com/lru\n\ngo 1.22\n")
    Files.writeString(dir.resolve("lru_test.go"), """
      package lru

      import ("sync"; "testing")

      func TestContention(t *testing.T) {
      	var mu sync.Mutex
      	var keep [][]byte
      	done := make(chan bool)
      	for i := 0; i < 8; i++ {
      		go func() { for j := 0; j < 2000; j++ { mu.Lock(); keep = append(keep, make([]byte, 512)); mu.Unlock() }; done <- true }()
      	}
      	for i := 0; i < 8; i++ { <-done }
      }
    """.trimIndent())
    val project = HostProject(dir)
    // Exactly one configuration is added, which run needs because it calls allSettings.single().
    RunManager.getInstance(project).addConfiguration(RunnerAndConfigurationSettings { GoTestRunConfiguration("lru tests", project) })
    return project
  }

  /**
   * Resolves the executor from the settings registered under executorId. It throws unless the
   * project holds exactly one configuration.
   */
  private fun run(project: HostProject, executorId: String) =
    ExecutionUtil.runConfiguration(RunManager.getInstance(project).allSettings.single(),
                                   DefaultProfilerExecutorGroup.getInstance().getRegisteredSettings(executorId).executor)

  @Test
  fun `a Go test run with the memory, block or mutex profiler opens its profile in a tab of its kind`(@TempDir dir: Path) {
    val project = lruProject(dir)
    try {
      val contents = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization")!!.contentManager
      // Each triple pairs an executor id with the profile kind its tab must carry and a sample
      // type its parsed profile must contain.
      for ((executorId, kind, sampleType) in listOf(Triple("GoMemoryProfiler", GoProfilerProfileKind.ALLOCS, "alloc_space"),
                                                    Triple("GoBlockProfiler", GoProfilerProfileKind.BLOCK, "contentions"),
                                                    Triple("GoMutexProfiler", GoProfilerProfileKind.MUTEX, "contentions"))) {
        run(project, executorId)
        // Tabs are matched by the kind stored under PROFILE_KIND_KEY, not by title.
        val tab = await("$kind tab") { contents.contents.firstOrNull { it.getUserData(GoProfilerDumpManager.PROFILE_KIND_KEY) == kind } }
        assertTrue(tab.getUserData(GoProfilerDumpManager.PROFILE_KEY)!!.sampleTypes.any { it.type == sampleType }, "$kind")
        // The assertion takes first() of the history as the profile just made. Across the loop's
        // three runs, it therefore expects the newest entry to come first.
        assertEquals(kind.name, GoProfileHistory.getInstance(project).getHistory().first().profileType)
      }
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `a memory rate applied in the profiler settings is passed to the next test run`(@TempDir dir: Path) {
    val configurable = PluginDescriptors.extension(PluginDescriptors.registrations.single { it.id == "go.profiler.memory" }) as UnnamedConfigurable
    // Searches the component tree depth first and returns the first JBTextField it meets.
    fun Component.field(): JBTextField? = this as? JBTextField ?: (this as? Container)?.components?.firstNotNullOfOrNull { it.field() }
    val field = configurable.createComponent()!!.field()!!
    field.text = "0"
    // A rate of 0 must be rejected on apply with exactly this message.
    assertEquals("Rate must be empty or a positive whole number, got 0", assertThrows(ConfigurationException::class.java) { configurable.apply() }.message)
    field.text = "1"
    configurable.apply()
    val project = lruProject(dir)
    try {
      run(project, "GoMemoryProfiler")
      val process = await("test run") { RunContentManager.getInstance(project).allDescriptors.firstOrNull()?.processHandler as BaseProcessHandler<*>? }
      // The rate 1 applied above must reach the test process as -memprofilerate 1.
      assertTrue(process.commandLine.contains("-memprofilerate 1"), process.commandLine)
      // Waits until the run's profile is in the history before the project is disposed.
      await("profile of the run") { GoProfileHistory.getInstance(project).getHistory().firstOrNull() }
    }
    finally {
      // Clearing the field and applying again puts back the empty rate. This runs in finally, so a
      // failed assertion still does not leave rate 1 set for later runs.
      field.text = ""
      configurable.apply()
      project.dispose()
    }
  }
}
