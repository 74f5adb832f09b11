package com.intellij.go.performance.profiler

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.ui.RunContentManager
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.main.GoProfilerPanel
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.ide.host.HostProject
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.selradex.execution.application.GoApplicationConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.SwingUtilities

class GoProfilerRunTest {
  private fun Component.buttons(): List<AbstractButton> =
    listOfNotNull(this as? AbstractButton) + ((this as? Container)?.components?.flatMap { it.buttons() } ?: emptyList())

  private fun <T : Any> await(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 90_000
    while (System.currentTimeMillis() < end) get()?.let { return it } ?: Thread.sleep(100)
    error("no $what")
  }

  private fun click(button: AbstractButton) = SwingUtilities.invokeAndWait { button.doClick() }

  @Test
  fun `Run with Profiler builds and starts the app with the agent, and its console records a CPU profile into a profile tab`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/busy\n\ngo 1.22\n")
    Files.writeString(dir.resolve("main.go"), """
      package main

      import "time"

      func spin(n int) (s int) { for i := 0; i < n; i++ { s += i % 7 }; return }

      func main() {
      	for end := time.Now().Add(60 * time.Second); time.Now().Before(end); { spin(1 << 20) }
      }
    """.trimIndent())
    val project = HostProject(dir)
    try {
      RunManager.getInstance(project).addConfiguration(RunnerAndConfigurationSettings { GoApplicationConfiguration("busy", project) })
      lateinit var panel: GoProfilerPanel
      SwingUtilities.invokeAndWait { panel = GoProfilerPanel(project).also { Disposer.register(project, it) } }

      click(panel.buttons().single { it.text == GoPerformanceBundle.message("go.profiler.tool.window.run.with.profiler") })
      val process = await("listed process") { SwingUtilities.invokeAndWait {}; panel.processListModel.items.singleOrNull() }
      assertEquals("busy", process.name)
      val run = RunContentManager.getInstance(project).allDescriptors.single { it.processHandler === process.processHandler }
      val cpu = run.executionConsole.component.buttons().filterIsInstance<ActionButton>().single()
      click(cpu)
      Thread.sleep(1000)
      click(cpu)

      val contents = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization")!!.contentManager
      val tab = await("CPU profile tab") { contents.contents.firstOrNull { it.getUserData(GoProfilerDumpManager.PROFILE_KIND_KEY) == GoProfilerProfileKind.CPU } }
      val profile = tab.getUserData(GoProfilerDumpManager.PROFILE_KEY)!!
      assertTrue(profile.sampleTypes.any { it.type == "cpu" }, profile.sampleTypes.toString())
    }
    finally {
      RunContentManager.getInstance(project).allDescriptors.forEach { it.processHandler.destroyProcess() }
      project.dispose()
    }
  }
}
