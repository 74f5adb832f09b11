/*
 * At project startup, adds the Go Optimization tool window to the window layout on the bottom
 * anchor without opening it. Welcome-screen projects get the entry at once. Other projects wait
 * until project setup has finished, then run the same step in a coroutine owned by a project-level
 * service. The step runs at most once per project, on the event dispatch thread, and leaves the
 * layout unchanged if the window is already in it.
 */
package com.intellij.go.performance

import com.selradex.project.GoProjectLifecycle
import com.intellij.ide.util.runOnceForProject
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ex.ToolWindowManagerEx
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider
import com.intellij.openapi.wm.impl.DesktopLayout
import com.intellij.openapi.wm.impl.WindowInfoImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds the "Go Optimization" tool window to the layout (once per project) without showing it.
 */
class GoOptimizationToolWindowEnabler : ProjectActivity {

  override suspend fun execute(project: Project) {
    if (WelcomeScreenProjectProvider.isWelcomeScreenProject(project)) {
      addToolWindowToLayout(project)
    }
    else {
      // The callback is not suspending, so it launches a coroutine in the service's scope to run
      // the suspending layout step.
      GoProjectLifecycle.runWhenProjectSetupFinished(project) {
        project.service<GoOptimizationToolWindowLayoutScope>().coroutineScope.launch {
          addToolWindowToLayout(project)
        }
      }
    }
  }

  private suspend fun addToolWindowToLayout(project: Project) {
    // The key string names this one-time step. The step is skipped in later sessions of the same
    // project, even when the layout check below returned early.
    runOnceForProject(project, "GoOptimizationToolWindowEnableInLayout.v333333") {
      // The tool window manager's layout is read and replaced on the event dispatch thread.
      withContext(Dispatchers.EDT) {
        val manager = ToolWindowManagerEx.getInstanceEx(project)
        val layoutBeforeAdding = manager.layout
        val id = GoOptimizationToolWindowFactory.TOOL_WINDOW_ID
        if (layoutBeforeAdding.getInfo(id) != null) {
          // the tool window is already in layout, nothing to do
          return@withContext
        }

        val info = WindowInfoImpl().apply {
          this.id = id
          anchor = ToolWindowAnchor.BOTTOM
          // placed after the last bottom tool window, or first if there is none
          order = (layoutBeforeAdding.infos
                    .values
                    .filter { it.anchor == ToolWindowAnchor.BOTTOM }
                    .maxOfOrNull { it.order }
                  ?: -1) + 1
        }

        // The infos map is copied and the new entry added to the copy. The unified weights are
        // kept as they were, and the layout is then assigned back as a whole.
        val layoutAfterAdding = DesktopLayout(
          infos = layoutBeforeAdding.infos.toMutableMap().also { it[id] = info },
          unifiedWeights = layoutBeforeAdding.unifiedWeights,
        )
        manager.layout = layoutAfterAdding
      }
    }
  }

}
