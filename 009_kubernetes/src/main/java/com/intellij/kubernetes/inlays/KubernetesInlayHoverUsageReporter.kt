/*
 * Logs statEvent once per hover. The first onHover sets hoverReported and logs, later onHover
 * calls return early, and onHoverFinished resets the flag so the next hover logs again.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.project.Project
import java.awt.Point
import java.awt.event.MouseEvent

/**
 * project may be null and is passed to the log call as it is.
 */
internal class KubernetesInlayHoverUsageReporter(private val project: Project?, private val statEvent: String) : InlayPresentationFactory.HoverListener {
  var hoverReported: Boolean = false

  override fun onHover(event: MouseEvent, translated: Point) {
    if (hoverReported) return
    hoverReported = true
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, statEvent)
  }

  override fun onHoverFinished() {
    hoverReported = false
  }
}
