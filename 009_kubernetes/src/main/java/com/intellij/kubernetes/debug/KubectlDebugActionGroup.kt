/*
 * Menu group for kubectl debug actions. It is shown and enabled only while
 * isKubectlDebugSupportEnabled() returns true, and it is hidden whenever it has no child actions.
 */
package com.intellij.kubernetes.debug

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

class KubectlDebugActionGroup : DefaultActionGroup(), DumbAware {

  init {
    templatePresentation.isHideGroupIfEmpty = true
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // The update runs on a background thread, so isKubectlDebugSupportEnabled() is called off the
    // UI thread.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = isKubectlDebugSupportEnabled()
  }
}
