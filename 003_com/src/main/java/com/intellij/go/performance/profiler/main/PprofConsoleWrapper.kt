/*
 * Wraps a run's console view in a panel that adds a vertical profiler toolbar on its left. The
 * toolbar holds one CPU profile action followed by one snapshot action for each profile kind other
 * than CPU and UNKNOWN, all bound to the same project and process.
 */
package com.intellij.go.performance.profiler.main

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The console of a profiled run: shows the run's own console beside the profiler's actions and
 * passes every console call on to it; disposing the wrapper disposes the wrapped console.
 */
internal class PprofConsoleWrapper(
  private val console: ConsoleView,
  private val project: Project,
  private val process: ProcessHandler,
) : ConsoleView {
  /**
   * The wrapped console fills the centre. The `false` argument makes the toolbar vertical, so it
   * sits in the WEST slot.
   */
  private val panel = JPanel(BorderLayout()).apply {
    add(console.component, BorderLayout.CENTER)
    val toolbar = ActionManager.getInstance()
      .createActionToolbar("GoProfilerConsole", DefaultActionGroup(listOf(PprofCpuProfileAction(project, process)) +
        (GoProfilerProfileKind.entries - GoProfilerProfileKind.CPU - GoProfilerProfileKind.UNKNOWN).map { PprofSnapshotAction(project, process, it) }), false)
    // The toolbar's actions take their data context from the wrapped console's component, not from
    // this panel.
    toolbar.targetComponent = console.component
    add(toolbar.component, BorderLayout.WEST)
  }

  /**
   * The wrapped console is registered as a child disposable, so disposing the wrapper through
   * Disposer also disposes the console.
   */
  init {
    Disposer.register(this, console)
  }

  override fun getComponent(): JComponent = panel

  override fun getPreferredFocusableComponent(): JComponent = console.preferredFocusableComponent

  override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

  override fun clear() = console.clear()

  override fun attachToProcess(processHandler: ProcessHandler) = console.attachToProcess(processHandler)

  /**
   * Left empty because the wrapped console is released through the Disposer registration in init.
   */
  override fun dispose() {}
}
