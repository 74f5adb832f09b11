/*
 * Holds the settings key for environment-value inlay hints and two helpers that log clicks on the
 * show and copy actions as Kubernetes usage events.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.project.Project

internal val KEY = SettingsKey<NoSettings>("kubernetes.env.values")

fun logInlayShowAction(project: Project) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "env-value.inlay.show.clicked")
}

fun logInlayCopyAction(project: Project) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "env-value.inlay.copy.clicked")
}
