/*
 * Runs a real Go program under the profiler from start to finish and drives the resulting UI.
 * profiledRun writes a module whose main loop keeps the CPU busy for about 60 seconds and
 * registers a run configuration for it. It then clicks Run with Profiler on a GoProfilerPanel and
 * waits until the panel lists exactly one process. The test body receives the run descriptor that
 * shares that process's handler. Each test body either records or snapshots through the run
 * console's buttons and waits for a profile tab of the matching kind, or clicks the listed process
 * and checks the tool window. Afterwards every run process is destroyed before the project is
 * disposed.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.main.GoLandProfilerProcess
import com.intellij.go.performance.profiler.main.GoProfilerPanel
import com.intellij.go.performance.profiler.parser.Profile
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.ide.host.HostProject
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.components.JBList
import com.selradex.execution.application.GoApplicationConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.SwingUtilities

class GoProfilerRunTest {
  /**
   * Depth-first search that includes the component itself, so a button nested at any depth of the
   * console is found.
   */
  private fun Component.buttons(): List<AbstractButton> =
    listOfNotNull(this as? AbstractButton) + ((this as? Container)?.components?.flatMap { it.buttons() } ?: emptyList())

  /**
   * Polls every 100 ms for up to 90 seconds and returns the first non-null value; otherwise it
   * fails naming what was missing.
   */
  private fun <T : Any> await(what: String, get: () -> T?): T {
    val end = System.currentTimeMillis() + 90_000
    // return exits await itself; sleep runs only when get() yields null.
    while (System.currentTimeMillis() < end) get()?.let { return it } ?: Thread.sleep(100)
    error("no $what")
  }

  private fun Component.lists(): List<JBList<*>> =
    listOfNotNull(this as? JBList<*>) + ((this as? Container)?.components?.flatMap { it.lists() } ?: emptyList())

  /**
   * doClick runs on the event thread and invokeAndWait blocks until it finishes, so the action has
   * been dispatched when click returns.
   */
  private fun click(button: AbstractButton) = SwingUtilities.invokeAndWait { button.doClick() }

  private fun ActionButton.isFor(key: String) = text == GoPerformanceBundle.message(key)

  /**
   * A profile tab is the Go Optimization content whose PROFILE_KIND_KEY equals the kind; its
   * parsed Profile sits under PROFILE_KEY.
   */
  private fun profileTab(project: HostProject, kind: GoProfilerProfileKind): Profile {
    val contents = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization")!!.contentManager
    val tab = await("$kind profile tab") { contents.contents.firstOrNull { it.getUserData(GoProfilerDumpManager.PROFILE_KIND_KEY) == kind } }
    return tab.getUserData(GoProfilerDumpManager.PROFILE_KEY)!!
  }

  /** Runs a busy app with Run with Profiler from the start page [GoProfilerPanel], then [test] with its listed process and run tab. */
  private fun profiledRun(dir: Path, test: (HostProject, GoProfilerPanel, GoLandProfilerProcess, RunContentDescriptor) -> Unit) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/busy\n\ngo 1.22\n")
    // spin is called over and over until 60 seconds pass, so the process stays alive and busy
    // while CPU samples and snapshots are taken.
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
      // The panel is built on the event thread and tied to the project's lifetime through
      // Disposer.
      SwingUtilities.invokeAndWait { panel = GoProfilerPanel(project).also { Disposer.register(project, it) } }

      click(panel.buttons().single { it.text == GoPerformanceBundle.message("go.profiler.tool.window.run.with.profiler") })
      // The empty invokeAndWait flushes pending UI updates before the model is read. singleOrNull
      // keeps waiting until exactly one process is listed.
      val process = await("listed process") { SwingUtilities.invokeAndWait {}; panel.processListModel.items.singleOrNull() }
      assertEquals("busy", process.name)
      // The run tab is matched to the process by identity of the process handler.
      test(project, panel, process, RunContentManager.getInstance(project).allDescriptors.single { it.processHandler === process.processHandler })
    }
    finally {
      // Destroying every run process before disposal stops the busy app from outliving the test.
      RunContentManager.getInstance(project).allDescriptors.forEach { it.processHandler.destroyProcess() }
      project.dispose()
    }
  }

  @Test
  fun `Run with Profiler builds and starts the app with the agent, and its console records a CPU profile into a profile tab`(@TempDir dir: Path) =
    profiledRun(dir) { project, _, _, run ->
      val cpu = run.executionConsole.component.buttons().filterIsInstance<ActionButton>().single { it.isFor("go.profiler.console.cpu.start") }
      click(cpu)
      Thread.sleep(1000)
      click(cpu)
      assertTrue(profileTab(project, GoProfilerProfileKind.CPU).sampleTypes.any { it.type == "cpu" })
    }

  @Test
  fun `the profiled run's console takes heap and goroutine snapshots into profile tabs of their kind`(@TempDir dir: Path) =
    profiledRun(dir) { project, _, _, run ->
      val buttons = run.executionConsole.component.buttons().filterIsInstance<ActionButton>()
      click(buttons.single { it.isFor("go.profiler.console.snapshot.heap") })
      click(buttons.single { it.isFor("go.profiler.console.snapshot.goroutine") })
      // A heap snapshot is checked for an inuse_space sample type, and a goroutine snapshot for a
      // goroutine one.
      assertTrue(profileTab(project, GoProfilerProfileKind.HEAP).sampleTypes.any { it.type == "inuse_space" })
      assertTrue(profileTab(project, GoProfilerProfileKind.GOROUTINE).sampleTypes.any { it.type == "goroutine" })
    }

  @Test
  fun `clicking the listed process shows its run tab in the runner's tool window and selects it`(@TempDir dir: Path) =
    profiledRun(dir) { project, panel, process, run ->
      val list = panel.lists().single { it.model === panel.processListModel }
      SwingUtilities.invokeAndWait {
        // The list gets a real size so getCellBounds returns bounds for row 0 even though it is
        // not on screen.
        list.setSize(300, 200)
        val cell = list.getCellBounds(0, 0)
        // A single left click at the centre of the first cell stands in for the user clicking the
        // listed process.
        list.dispatchEvent(MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.centerX.toInt(), cell.centerY.toInt(), 1, false, MouseEvent.BUTTON1))
      }
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization")!!
      assertTrue(toolWindow.isVisible)
      // The selected content must hold this run's own descriptor, not just any run tab.
      assertSame(run, toolWindow.contentManager.selectedContent!!.getUserData(RunContentDescriptor.DESCRIPTOR_KEY))
    }
}
