/*
 * Builds the Go Optimization tool window's content: a single main tab holding the performance
 * panel. It also attaches a listener to the tool window's content manager. Every selection change
 * is forwarded to the performance hints manager. When content is added, one tab-shown statistic is
 * logged, chosen by the user data attached to that content.
 */
package com.intellij.go.performance

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.GoProfilerViewerTab
import com.intellij.go.performance.profiler.parser.Profile
import com.intellij.go.performance.profiler.parser.isDiffProfile
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.go.performance.profiler.statistics.logProfilerProcessTabShown
import com.intellij.go.performance.profiler.statistics.logProfilerProfileTabShown
import com.intellij.go.performance.profiler.statistics.logProfilerToolsTabShown
import com.intellij.go.performance.profiler.viewer.GoProfilerDataComponent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.profiler.PerformanceHintsManager

internal class GoOptimizationToolWindowFactory : ToolWindowFactory, DumbAware {

  companion object {
    /**
     * The enabler uses this id to place the window in the layout. It equals the name passed by the
     * activate action.
     */
    const val TOOL_WINDOW_ID: String = "Go Optimization"
  }

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // The panel is tied to the tool window's disposable, so it is released together with the tool
    // window.
    val toolWindowDisposable = toolWindow.disposable
    val profilerPanel = GoPerformancePanel(project, toolWindow, toolWindowDisposable)
    val mainContent = ContentFactory.getInstance().createContent(
      profilerPanel,
      GoPerformanceBundle.message("go.profiler.tool.window.main.tab"),
      false
    )
    // The main tab cannot be closed by the user. Only the other tabs can.
    mainContent.isCloseable = false
    toolWindow.contentManager.addContent(mainContent)
    toolWindow.contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        // Every selection operation reaches the hints manager, including removals, not only
        // additions.
        PerformanceHintsManager.getInstance(project).onProfilerDumpSelectionChange(event.content.component, event.operation)

        if (event.operation == ContentManagerEvent.ContentOperation.add) {
          fireTabShown(project, event.content)
        }
      }
    })
  }

  /**
   * Precedence: a profile wins over a run descriptor, and a run descriptor wins over neither.
   * Content that carries both is logged as a profile tab. Content that carries neither is logged
   * as a tools tab.
   */
  private fun fireTabShown(project: Project, content: Content) {
    val processDescriptor: RunContentDescriptor? = content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)
    val profile: Profile? = content.getUserData(GoProfilerDumpManager.PROFILE_KEY)
    if (profile != null) {
      logProfilerProfileTabShown(
        project = project,
        profileKind = content.getUserData(GoProfilerDumpManager.PROFILE_KIND_KEY) ?: GoProfilerProfileKind.UNKNOWN,
        profileSource = content.getUserData(GoProfilerDumpManager.SNAPSHOT_SOURCE_KEY),
        isDiffProfile = profile.isDiffProfile,
        viewerTab = (content.component as? GoProfilerDataComponent)?.currentViewerTab
      )
    }
    else if (processDescriptor != null) {
      logProfilerProcessTabShown(project)
    }
    else {
      logProfilerToolsTabShown(project)
    }
  }

}
