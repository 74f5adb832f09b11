package com.intellij.go.performance.profiler.main

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe

/**
 * Logger is keyed to PprofSessionState, so output appears under that class's category.
 */
private val LOG = logger<PprofSessionState>()

private fun showErrorBalloon(project: Project, @NlsSafe message: String) {
  // The "Go Optimization" group must be registered; the message shows as an error balloon in this
  // project.
  NotificationGroupManager.getInstance()
    .getNotificationGroup("Go Optimization")
    .createNotification(message, NotificationType.ERROR)
    .notify(project)
}
