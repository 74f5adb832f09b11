package com.intellij.go.performance

import com.intellij.ide.actions.ActivateToolWindowAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Activates the "Go Optimization" tool window, with its own icon.
 */
class ActivateGoOptimizationToolWindowAction : ActivateToolWindowAction("Go Optimization") {

  /**
   * Calls super first so the base presentation is filled in, then replaces only the icon.
   */
  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.icon = GOPerformanceIcons.ProfilerGo
  }

}
