/*
 * Opens a host project in a temporary folder and checks the Go Optimization tool window on the
 * Swing event thread. One test checks the order of tools in its list and that picking a tool shows
 * only that tool's component. The other lays the window out at a fixed width and checks the list's
 * share of it.
 */
package com.intellij.go.performance

import com.intellij.go.performance.escapeAnalysis.toolwindow.GoEscapeAnalysisToolWindowPanel
import com.intellij.ide.host.HostProject
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.ComponentUtil
import com.intellij.ui.components.JBList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.JScrollPane
import javax.swing.SwingUtilities

class GoOptimizationToolWindowTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the Go Optimization tool window lists the three tools and shows the picked one`() {
    val project = HostProject(dir)
    try {
      SwingUtilities.invokeAndWait {
        // The `!!` makes the test fail at once if the tool window is not registered for the
        // project.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(GoOptimizationToolWindowFactory.TOOL_WINDOW_ID)!!
        val main = toolWindow.contentManager.contents.single()
        assertEquals("Tools", main.displayName)
        // Several JBLists may exist inside the content. The tools list is told apart as the one
        // whose first element is a PerformanceTool, and `single` fails if there are none or more
        // than one.
        val list = ComponentUtil.findComponentsOfType<JBList<*>>(main.component, JBList::class.java)
          .single { it.model.size > 0 && it.model.getElementAt(0) is PerformanceTool }
        val tools = (0 until list.model.size).map { list.model.getElementAt(it) as PerformanceTool }
        assertEquals(listOf(GoPerformanceToolSection.PROFILING_WITH_PPROF, GoPerformanceToolSection.ESCAPE_ANALYSIS,
                            GoPerformanceToolSection.STRUCT_OPTIMIZATION), tools.map { it.section })

        // Selecting the second entry should show the escape analysis tool and hide the profiling
        // tool. The next lines check both components and the escape analysis panel inside the
        // shown one.
        list.selectedIndex = 1
        val escape = ComponentUtil.findComponentsOfType<GoEscapeAnalysisToolWindowPanel>(tools[1].component, GoEscapeAnalysisToolWindowPanel::class.java).single()
        assertTrue(tools[1].component.isVisible && !tools[0].component.isVisible && escape.isVisible)
      }
    }
    finally {
      // Disposed in `finally`, so the project is released even when an assertion fails.
      project.dispose()
    }
  }

  @Test
  fun `the tools list takes 15 percent of the tool window's width`() {
    val project = HostProject(dir)
    try {
      SwingUtilities.invokeAndWait {
        val main = ToolWindowManager.getInstance(project).getToolWindow(GoOptimizationToolWindowFactory.TOOL_WINDOW_ID)!!.contentManager.contents.single().component
        // The component is never shown in a window, so nothing lays it out on its own. The
        // recursive `layOut` runs doLayout top-down so that every nested container gets its size.
        main.setSize(1000, 600)
        fun layOut(c: Component) { (c as? Container)?.run { doLayout(); components.forEach(::layOut) } }
        layOut(main)
        val list = ComponentUtil.findComponentsOfType<JBList<*>>(main, JBList::class.java).single { it.model.size > 0 && it.model.getElementAt(0) is PerformanceTool }
        // The list's width is measured on its enclosing scroll pane. For 15 percent of 1000 pixels
        // the expected width is 150, allowed to differ by 5 pixels.
        assertEquals(150.0, SwingUtilities.getAncestorOfClass(JScrollPane::class.java, list).width.toDouble(), 5.0)
      }
    }
    finally {
      project.dispose()
    }
  }
}
